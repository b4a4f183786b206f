/*
 * Chooses a media query backend from a version string, "V3" or "V316", and passes counts, paged
 * queries, range queries and tag-filtered queries to it unchanged, returning its results as they
 * are. load(path) must run before any query so the backend knows which database file to read.
 */
package app.file.index;

import app.file.pool.query.CdrFileQuery;
import app.file.pool.query.MediaFileQuery;
import app.file.pool.query.MediaQuery;

import org.json.JSONArray;

public class MediaDataSource {
    private MediaQuery delegate;

    public MediaDataSource(String version) {
        // Versions are compared exactly and case-sensitively; any other string leaves delegate
        // null.
        if (version.equals("V3")) {
            delegate = new CdrFileQuery();
        } else if (version.equals("V316")) {
            delegate = new MediaFileQuery();
        } else {
            return;
        }
    }

    public int count() {
        return delegate.countAll();
    }

    public int countByName(String key) {
        return delegate.countByName(key);
    }

    public JSONArray getArray(int pageSize) {
        return delegate.queryPage(pageSize);
    }

    public JSONArray getRange(int page, int pageSize) {
        return delegate.queryRange(page, pageSize);
    }

    public JSONArray getRangeByTag(int page, int pageSize, String tag) {
        return delegate.queryRangeFiltered(page, pageSize, tag);
    }

    public JSONArray getArrayByTag(int pageSize, String tag) {
        return delegate.queryPageFiltered(pageSize, tag);
    }

    public JSONArray getAll() {
        return delegate.queryAll();
    }

    /**
     * Points the delegate at a database file. Call it before any query. With no delegate (an
     * unrecognised version) there is nothing to point.
     */
    public void load(String path) {
        if (delegate != null) {
            delegate.setDbPath(path);
        }
    }
}
