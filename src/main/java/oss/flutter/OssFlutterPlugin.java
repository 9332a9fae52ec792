/*
 * Receives the Dart side's upload commands on one method channel and passes each to an upload
 * handler chosen per call by the "type" argument. Attaching to the engine keeps the application
 * context and the messenger. Each call first stores that context in OssClientConfig, then reads
 * id, ossFileName, filePath and fileId and dispatches on the method name. init answers with the
 * handler's own return value. The other known methods answer null once the handler call returns,
 * and unknown methods answer notImplemented.
 */
package oss.flutter;

import android.content.Context;

import com.google.gson.Gson;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.jetbrains.annotations.NotNull;

/**
 * The oss_flutter plugin: the Dart side calls it on "mix.galnetra.com/Oss"; each method goes to the
 * upload handler for the call's "type", and each upload reports on its own event channel (see init).
 */
public final class OssFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private Context context;
    private BinaryMessenger messenger;
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        this.context = binding.getApplicationContext();
        this.messenger = binding.getBinaryMessenger();
        this.channel = new MethodChannel(this.messenger, "mix.galnetra.com/Oss");
        this.channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NotNull FlutterPlugin.FlutterPluginBinding binding) {
        // Unhooking the handler stops calls that arrive after detach; the stored context and
        // messenger are left as they are.
        this.channel.setMethodCallHandler(null);
        this.channel = null;
    }

    @Override
    public void onMethodCall(@NotNull MethodCall call, @NotNull MethodChannel.Result result) {
        OssClientConfig.INSTANCE.setContext(this.context);
        // The factory is asked for a handler on every call, before the method name is checked, so
        // this happens even for calls that end in notImplemented.
        UploadHandler handler = UploadHandler.factory.createHandler(this.context, call.argument("type"));
        String id = call.argument("id");
        String ossFileName = call.argument("ossFileName");
        String filePath = call.argument("filePath");
        String fileId = call.argument("fileId");
        switch (call.method) {
            case "init":
                Gson gson = new Gson();
                // The whole argument map is turned into a JSON tree so that Gson fills OssModel's
                // fields by their names. The messenger is passed along with the model.
                result.success(handler.init(gson.fromJson(gson.toJsonTree(call.arguments), OssModel.class), this.messenger));
                return;
            case "upload":
                handler.upload(id, ossFileName, filePath, fileId);
                break;
            case "pause":
                handler.pause(id, ossFileName);
                break;
            case "resume":
                handler.resume(id, ossFileName, filePath, fileId);
                break;
            case "resumeUpload":
                handler.resumeUpload(id, ossFileName, filePath, fileId);
                break;
            case "cancelWithFileId":
                handler.cancelWithFileId(id);
                break;
            case "cancelAll":
                handler.cancelAll();
                break;
            default:
                result.notImplemented();
                return;
        }
        // Only the cases that break reach this null reply.
        result.success(null);
    }
}
