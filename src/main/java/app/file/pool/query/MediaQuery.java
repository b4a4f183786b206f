/*
 * Query contract shared by CdrFileQuery and MediaFileQuery: set the database path first, then list
 * rows as JSON arrays or count them, either all, paged or filtered by file name.
 */
package app.file.pool.query;

import org.json.JSONArray;

public interface MediaQuery {
    JSONArray queryAll();
    JSONArray queryPage(int pageSize);
    /**
     * In both implementations page is passed straight to OFFSET as a row count.
     */
    JSONArray queryRange(int page, int pageSize);
    JSONArray queryRangeFiltered(int page, int pageSize, String type);
    JSONArray queryPageFiltered(int pageSize, String type);
    void setDbPath(String dbPath);
    int countAll();
    int countByName(String file);
}
