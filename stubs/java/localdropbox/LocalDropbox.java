/*
 * A small replacement of the Dropbox API, backed by a local folder. Dropbox's API server can't be
 * had here, so this takes the place of the SDK's transport (set through
 * DbxRequestConfig.Builder.withHttpRequestor) and answers, in the API's JSON, the routes the app
 * uses: files/upload (the file is written, replacing one that is there: the app uploads with
 * overwrite), files/search (the files under the path whose names contain the query),
 * files/list_revisions (the folder keeps one revision, the file as it is) and files/download.
 * Dropbox's "/a/b.csv" is <folder>/a/b.csv, found regardless of case as Dropbox finds it. Every
 * answer is read from the files: name, size, modified time (whole seconds, as Dropbox gives it)
 * and a rev made from the modified time. The sign-in (OAuth) is not part of it.
 */
package localdropbox;

import com.dropbox.core.http.HttpRequestor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class LocalDropbox extends HttpRequestor {
    private final File root;

    public LocalDropbox(File root) {
        this.root = root;
    }

    @Override
    public Response doGet(String url, Iterable<Header> headers) throws IOException {
        // GET and PUT fail with an IOException here, where a real HttpRequestor sends them; only
        // POST routes get an answer.
        throw new IOException("no such route here: GET " + url);
    }

    @Override
    public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
        throw new IOException("no such route here: PUT " + url);
    }

    @Override
    public Uploader startPost(final String url, final Iterable<Header> headers) {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        return new Uploader() {
            @Override
            public OutputStream getBody() {
                return body;
            }

            @Override
            public void close() {
            }

            @Override
            public void abort() {
            }

            @Override
            public Response finish() throws IOException {
                return answer(URI.create(url).getPath(), headers, body.toByteArray());
            }
        };
    }

    private synchronized Response answer(String route, Iterable<Header> headers, byte[] body) throws IOException {
        // RPC routes take their argument as the body, content routes in the Dropbox-API-Arg header
        String arg = new String(body, "UTF-8");
        // Every header other than Dropbox-API-Arg is ignored, so the access token is never
        // checked, where Dropbox answers 401 to a missing or invalid one.
        for (Header header : headers) {
            if (header.getKey().equalsIgnoreCase("Dropbox-API-Arg")) arg = header.getValue();
        }
        try {
            JSONObject args = new JSONObject(arg);
            File file = find(args.getString("path"));
            switch (route) {
                // Upload arguments other than path, such as mode, autorename and client_modified,
                // are ignored: the file is always replaced, and both times come from the folder's
                // modified time, where Dropbox keeps the client_modified it is given.
                case "/2/files/upload":
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(body);
                    out.close();
                    return json(200, metadata(file));
                case "/2/files/search":
                    if (!file.isDirectory()) return notFound();
                    List<File> found = new ArrayList<>();
                    // Only files are matched, by a plain substring of the lowercased name, where
                    // Dropbox also returns matching folders and splits the query into words.
                    search(file, args.getString("query").toLowerCase(Locale.ROOT), found);
                    // Results come in path order, where Dropbox orders them by relevance.
                    Collections.sort(found);
                    int start = args.optInt("start", 0);
                    int end = Math.min(found.size(), start + args.optInt("max_results", 100));
                    JSONArray matches = new JSONArray();
                    for (int i = start; i < end; i++) {
                        matches.put(new JSONObject().put("match_type", new JSONObject().put(".tag", "filename"))
                                .put("metadata", metadata(found.get(i))));
                    }
                    return json(200, new JSONObject().put("matches", matches)
                            .put("more", end < found.size()).put("start", Math.max(start, end)));
                case "/2/files/list_revisions":
                    if (!file.isFile()) return notFound();
                    return json(200, new JSONObject().put("is_deleted", false)
                            .put("entries", new JSONArray().put(metadata(file))));
                case "/2/files/download":
                    if (!file.isFile()) return notFound();
                    Map<String, List<String>> result = new HashMap<>();
                    result.put("dropbox-api-result", Collections.singletonList(metadata(file).toString()));
                    result.put("Content-Type", Collections.singletonList("application/octet-stream"));
                    return new Response(200, new FileInputStream(file), result);
                default:
                    return text(400, "Unknown API function: " + route);
            }
        } catch (JSONException e) {
            return text(400, "Error in call to API function " + route + ": " + e.getMessage());
        }
    }

    /** The file a Dropbox path names; each part matches an existing name regardless of case. */
    private File find(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (part.length() == 0) continue;
            File next = new File(file, part);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(part)) next = new File(file, name);
                }
            }
            file = next;
        }
        return file;
    }

    private void search(File dir, String query, List<File> found) {
        File[] children = dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            if (child.isDirectory()) search(child, query, found);
            else if (child.getName().toLowerCase(Locale.ROOT).contains(query)) found.add(child);
        }
    }

    private JSONObject metadata(File file) throws JSONException {
        String display = file.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
        String lower = display.toLowerCase(Locale.ROOT);
        long modified = file.lastModified() / 1000 * 1000;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = format.format(new Date(modified));
        return new JSONObject().put(".tag", "file").put("name", file.getName())
                .put("id", "id:" + Integer.toHexString(lower.hashCode()))
                .put("client_modified", date).put("server_modified", date)
                .put("rev", String.format(Locale.ROOT, "%012x", file.lastModified()))
                .put("size", file.length()).put("path_lower", lower).put("path_display", display);
    }

    private Response notFound() throws IOException {
        return text(409, "{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}");
    }

    private Response json(int code, JSONObject body) throws IOException {
        return text(code, body.toString());
    }

    private Response text(int code, String body) throws IOException {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Content-Type", Collections.singletonList(code == 400 ? "text/plain" : "application/json"));
        return new Response(code, new ByteArrayInputStream(body.getBytes("UTF-8")), headers);
    }
}
