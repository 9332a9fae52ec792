// Stand-in for the object store behind the upload endpoint (Aliyun OSS, AWS S3): an HTTP/1.1 server on
// 127.0.0.1 (a free port) that keeps the bytes of single PUTs and of multipart uploads (initiate, upload
// part, list parts, complete), path-style (/bucket/key), and decodes S3's aws-chunked bodies. It is its own
// socket server because the OSS SDK reads the reply header "Content-Type" by that exact case.
package objectstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts every request without checking its signature or credentials, where S3 and OSS reject a
 * bad signature with 403.
 */
public final class ObjectStore implements Closeable {
    private final ServerSocket server;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final Map<String, TreeMap<Integer, byte[]>> uploads = new ConcurrentHashMap<>();
    private int uploadCount;
    /** The headers of the last request that was answered (names in lower case). */
    public volatile Map<String, String> lastHeaders;

    public ObjectStore() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "object-store");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getLocalPort();
    }

    public byte[] get(String bucket, String key) {
        return objects.get("/" + bucket + "/" + key);
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread worker = new Thread(() -> serve(socket), "object-store-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                String[] request = line.split(" ");
                Map<String, String> headers = new HashMap<>();
                for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                    int colon = h.indexOf(':');
                    headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
                byte[] body = readFully(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
                // S3 signs a streamed body in aws-chunked encoding: "<hex size>;chunk-signature=...\r\n<data>\r\n"
                if (headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-")) {
                    body = decodeChunks(new ByteArrayInputStream(body));
                }
                lastHeaders = headers;
                handle(request[0], request[1], body, out);
            }
        } catch (IOException | RuntimeException e) {
            // the client went away (a cancelled upload closes its connection)
        }
    }

    /** Answers one request. Synchronized: while a caller holds this store's lock, every answer waits. */
    private synchronized void handle(String method, String target, byte[] body, OutputStream out) throws IOException {
        int q = target.indexOf('?');
        String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
        Map<String, String> query = new HashMap<>();
        if (q >= 0) {
            for (String pair : target.substring(q + 1).split("&")) {
                int eq = pair.indexOf('=');
                query.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int slash = path.indexOf('/', 1);
        String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
        String key = slash < 0 ? "" : path.substring(slash + 1);
        String uploadId = query.get("uploadId");
        TreeMap<Integer, byte[]> parts = uploadId == null ? null : uploads.get(uploadId);
        if (uploadId != null && parts == null) {
            reply(out, "404 Not Found", "", "<Error><Code>NoSuchUpload</Code><Message>" + uploadId + "</Message></Error>");
        } else if ("PUT".equals(method) && parts != null) {
            parts.put(Integer.valueOf(query.get("partNumber")), body);
            reply(out, "200 OK", md5(body), "");
        } else if ("PUT".equals(method)) {
            objects.put(path, body);
            reply(out, "200 OK", md5(body), "");
        } else if ("POST".equals(method) && query.containsKey("uploads")) {
            // Upload ids count up from upload-1, where S3 and OSS return opaque unique ids.
            String id = "upload-" + (++uploadCount);
            uploads.put(id, new TreeMap<>());
            reply(out, "200 OK", "", "<InitiateMultipartUploadResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
        } else if ("POST".equals(method) && parts != null) {
            // complete: the parts in the order the request lists them
            ByteArrayOutputStream object = new ByteArrayOutputStream();
            Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(new String(body, StandardCharsets.UTF_8));
            while (m.find()) {
                // A part number that was never uploaded gives null here, so the write throws and
                // the connection closes with no answer, where S3 answers 400 InvalidPart.
                object.write(parts.get(Integer.valueOf(m.group(1))));
            }
            objects.put(path, object.toByteArray());
            uploads.remove(uploadId);
            // The ETag is the MD5 of the whole object, unlike S3, whose multipart ETag is built
            // from the parts' MD5s and ends in a dash and the part count.
            reply(out, "200 OK", "", "<CompleteMultipartUploadResult><Location>" + endpoint() + path + "</Location><Bucket>" + bucket
                    + "</Bucket><Key>" + key + "</Key><ETag>\"" + md5(object.toByteArray()) + "\"</ETag></CompleteMultipartUploadResult>");
        } else if ("DELETE".equals(method) && parts != null) {
            uploads.remove(uploadId);
            reply(out, "204 No Content", "", "");
        } else if ("GET".equals(method) && parts != null) {
            StringBuilder xml = new StringBuilder("<ListPartsResult><Bucket>" + bucket + "</Bucket><Key>" + key
                    + "</Key><UploadId>" + uploadId + "</UploadId><MaxParts>1000</MaxParts><IsTruncated>false</IsTruncated>");
            for (Map.Entry<Integer, byte[]> part : parts.entrySet()) {
                xml.append("<Part><PartNumber>").append(part.getKey()).append("</PartNumber><ETag>\"").append(md5(part.getValue()))
                        .append("\"</ETag><Size>").append(part.getValue().length).append("</Size></Part>");
            }
            reply(out, "200 OK", "", xml.append("</ListPartsResult>").toString());
        } else {
            // A GET or HEAD of a stored object lands here and gets 400, where a real store returns
            // the object.
            reply(out, "400 Bad Request", "", "<Error><Code>InvalidRequest</Code><Message>" + method + "</Message></Error>");
        }
    }

    private static void reply(OutputStream out, String status, String etag, String xml) throws IOException {
        byte[] body = xml.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: application/xml\r\nContent-Length: " + body.length
                + (etag.isEmpty() ? "" : "\r\nETag: \"" + etag + "\"") + "\r\nx-oss-request-id: 1\r\nx-amz-request-id: 1\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    private static byte[] decodeChunks(InputStream in) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (String line = readLine(in); line != null; line = readLine(in)) {
            int size = Integer.parseInt(line.split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            data.write(readFully(in, size));
            readLine(in);
        }
        return data.toByteArray();
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] bytes = in.readNBytes(length);
        if (bytes.length < length) {
            throw new IOException("body cut short");
        }
        return bytes;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return line.size() == 0 ? null : line.toString("US-ASCII");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("US-ASCII");
    }

    private static String md5(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
