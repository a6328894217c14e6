// Stand-in for the app's backend (not available here): the administrator's data file.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * What an administrator set up before anyone used the app, read from a plain JSON file
 * (stubs/server/data.json, or the file named by the system property juhan.server.data):
 * "sheet_types" / "paper_types" [{id, name, rights}], "sheet_biztypes" / "paper_biztypes"
 * [{id (the type), btid, btname, rights, template (XML)}], "app" (the latest version offered:
 * version, name, size, log, forced) and "company" (what a new company starts with: department,
 * role, permission). Values may be changed at run time (a test offers a newer version).
 */
public class Data {

    public static final String DEFAULT_FILE = "stubs/server/data.json";

    public final JSONObject root;

    public Data(JSONObject root) {
        this.root = root;
    }

    public static Data load() throws IOException {
        Path file = Paths.get(System.getProperty("juhan.server.data", DEFAULT_FILE));
        if (Files.exists(file)) {
            return new Data(JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)));
        }
        try (InputStream in = Data.class.getResourceAsStream("data.json")) {
            if (in == null) {
                throw new IOException("no data file " + file.toAbsolutePath());
            }
            return new Data(JSON.parseObject(new String(Call.readAll(in), StandardCharsets.UTF_8)));
        }
    }

    /** A list of the file without the templates, as the app's lists take it. */
    public JSONArray list(String key) {
        JSONArray list = new JSONArray();
        JSONArray all = root.getJSONArray(key);
        if (all != null) {
            for (int i = 0; i < all.size(); i++) {
                JSONObject item = (JSONObject) all.getJSONObject(i).clone();
                item.remove("template");
                list.add(item);
            }
        }
        return list;
    }

    /** The XML template of a sheet or paper business type; null when there is none. */
    public String template(String key, long bizTypeId) {
        JSONArray all = root.getJSONArray(key);
        for (int i = 0; all != null && i < all.size(); i++) {
            if (all.getJSONObject(i).getLongValue("btid") == bizTypeId) {
                return all.getJSONObject(i).getString("template");
            }
        }
        return null;
    }

    public JSONObject app() {
        return root.getJSONObject("app");
    }

    public String companyDefault(String key) {
        return root.getJSONObject("company").getString(key);
    }

    public int companyPermission() {
        return root.getJSONObject("company").getIntValue("permission");
    }
}
