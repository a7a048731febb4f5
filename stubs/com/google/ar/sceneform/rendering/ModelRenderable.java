// Stand-in for Sceneform's ModelRenderable: reads a glTF/GLB model and keeps its bounding box as the
// collision shape; nothing is drawn.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable extends Renderable {
    private final JSONObject gltf;

    private ModelRenderable(JSONObject gltf, Box bounds) {
        this.gltf = gltf;
        setCollisionShape(bounds);
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Number of animations the model carries. */
    public int getAnimationCount() {
        JSONArray a = gltf.optJSONArray("animations");
        return a == null ? 0 : a.length();
    }

    public static final class Builder {
        private Context context;
        private Uri sourceUri;
        private int sourceRes;
        private boolean filamentGltf;
        private boolean asyncLoad;

        public Builder setSource(Context context, Uri uri) {
            this.context = context;
            this.sourceUri = uri;
            return this;
        }

        public Builder setSource(Context context, int rawRes) {
            this.context = context;
            this.sourceRes = rawRes;
            this.sourceUri = null;
            return this;
        }

        public Builder setIsFilamentGltf(boolean gltf) { filamentGltf = gltf; return this; }
        public Builder setAsyncLoadEnabled(boolean async) { asyncLoad = async; return this; }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> result = new CompletableFuture<>();
            // Reading and parsing run on the calling thread, so the future is already complete
            // when it is returned and setAsyncLoadEnabled has no effect; Sceneform loads the model
            // in the background and completes the future later.
            try {
                if (context == null) throw new IllegalStateException("ModelRenderable must have a source.");
                byte[] data;
                try (InputStream in = open()) {
                    data = readAll(in);
                }
                JSONObject json = parse(data);
                result.complete(new ModelRenderable(json, bounds(json)));
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
            return result;
        }

        private InputStream open() throws IOException {
            if (sourceUri == null) return context.getResources().openRawResource(sourceRes);
            String s = sourceUri.toString();
            int asset = s.indexOf("android_asset/");
            if (asset >= 0) return context.getAssets().open(s.substring(asset + "android_asset/".length()));
            if ("file".equals(sourceUri.getScheme()) || sourceUri.getScheme() == null) {
                return new FileInputStream(sourceUri.getPath());
            }
            InputStream in = context.getContentResolver().openInputStream(sourceUri);
            if (in == null) throw new IOException("Unable to open " + sourceUri);
            return in;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The glTF JSON of a GLB container (magic "glTF", JSON as first chunk) or of a .gltf text. */
    static JSONObject parse(byte[] data) throws Exception {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        if (data.length >= 20 && b.getInt(0) == 0x46546C67) {
            int chunkLength = b.getInt(12);
            if (b.getInt(16) != 0x4E4F534A || 20 + chunkLength > data.length) {
                throw new IOException("Malformed GLB: first chunk is not JSON");
            }
            return new JSONObject(new String(data, 20, chunkLength, StandardCharsets.UTF_8));
        }
        String text = new String(data, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) return new JSONObject(text);
        throw new IOException("Not a glTF model");
    }

    /** Bounding box of the meshes' POSITION accessors (their min/max); empty for a model without meshes. */
    static Box bounds(JSONObject gltf) {
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        boolean any = false;
        JSONArray meshes = gltf.optJSONArray("meshes");
        JSONArray accessors = gltf.optJSONArray("accessors");
        if (meshes != null && accessors != null) {
            for (int m = 0; m < meshes.length(); m++) {
                JSONArray prims = meshes.optJSONObject(m).optJSONArray("primitives");
                if (prims == null) continue;
                for (int p = 0; p < prims.length(); p++) {
                    JSONObject attrs = prims.optJSONObject(p).optJSONObject("attributes");
                    if (attrs == null || !attrs.has("POSITION")) continue;
                    JSONObject acc = accessors.optJSONObject(attrs.optInt("POSITION"));
                    JSONArray lo = acc == null ? null : acc.optJSONArray("min");
                    JSONArray hi = acc == null ? null : acc.optJSONArray("max");
                    if (lo == null || hi == null) continue;
                    for (int k = 0; k < 3; k++) {
                        min[k] = Math.min(min[k], (float) lo.optDouble(k));
                        max[k] = Math.max(max[k], (float) hi.optDouble(k));
                    }
                    any = true;
                }
            }
        }
        if (!any) return new Box(Vector3.zero());
        return new Box(new Vector3(max[0] - min[0], max[1] - min[1], max[2] - min[2]),
                new Vector3((max[0] + min[0]) / 2, (max[1] + min[1]) / 2, (max[2] + min[2]) / 2));
    }
}
