package pridedex

import android.content.Context

/** Native pages that the Flutter side opens by url through pushToNativePage. */
class NativePageRegistry {
    companion object {
        @Suppress("UNCHECKED_CAST")
        fun register(name: String, page: (Context, HashMap<String, Any>) -> Unit) {
            Routes.routes[name] = page as (Context, Any) -> Unit
        }
    }

    object Routes {
        val routes = HashMap<String, (Context, Any) -> Unit>()
    }
}
