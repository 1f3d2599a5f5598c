// Stands in for the football web service (webservice.example and football-data.example) that the app's
// services call: answers each of their routes by path, computing the answers from one JSON data file.
package footballdata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local HTTP server that the app reaches through the JVM's proxy settings. Requests carry absolute URIs
 * (http://football-data.example/...), so only the path of each request counts. The data file comes from the
 * system property "football.data.file", by default stubs/football-data/football-data.json.
 */
public class FootballDataServer {

    private static final String MALFORMED_BODY = "{\"malformed\": [";

    private final HttpServer mServer;
    private final JSONObject mData;
    // Path part -> {status, body}, answered instead of the route for paths containing the part
    private final Map<String, Object[]> mOverrides = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());

    private FootballDataServer(HttpServer server, JSONObject data) {
        mServer = server;
        mData = data;
    }

    /** Reads the data file and starts listening on the loopback address on a free port. */
    public static FootballDataServer start() {
        try {
            String file = System.getProperty("football.data.file", "stubs/football-data/football-data.json");
            JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), "UTF-8"));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            final FootballDataServer footballDataServer = new FootballDataServer(server, data);
            server.createContext("/", exchange -> footballDataServer.handle(exchange));
            server.start();
            return footballDataServer;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Answers the given HTTP status to every request whose path contains pathPart. */
    public void setFailStatus(String pathPart, int status) {
        mOverrides.put(pathPart, new Object[] { status, "error " + status });
    }

    /** Answers 200 with a body that is not valid JSON to every request whose path contains pathPart. */
    public void setMalformed(String pathPart) {
        setBody(pathPart, MALFORMED_BODY);
    }

    /** Answers 200 with the given body to every request whose path contains pathPart. */
    public void setBody(String pathPart, String body) {
        mOverrides.put(pathPart, new Object[] { 200, body });
    }

    public void clearOverrides() {
        mOverrides.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body = null;
        synchronized (mOverrides) {
            for (Map.Entry<String, Object[]> override : mOverrides.entrySet()) {
                if (path.contains(override.getKey())) {
                    status = (Integer) override.getValue()[0];
                    body = (String) override.getValue()[1];
                    break;
                }
            }
        }
        if (body == null) {
            try {
                Object answer = answer(path, exchange.getRequestURI().getRawQuery());
                if (answer == null) {
                    status = 404;
                    body = "not found";
                } else {
                    body = answer.toString();
                }
            } catch (NumberFormatException e) {
                status = 404;
                body = "not found";
            } catch (JSONException e) {
                status = 500;
                body = e.toString();
            }
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer for a path (segments already URL-decoded), or null for an unknown route. */
    private Object answer(String path, String query) throws JSONException {
        String[] s = path.substring(1).split("/");
        String appName = mData.getString("application_name");
        if (s.length == 2 && s[0].equals("application-data") && s[1].equals(appName)) {
            return applicationData();
        }
        if (s.length == 3 && s[0].equals("application") && s[1].equals(appName) && s[2].equals("news")) {
            return news(query);
        }
        if (s.length >= 3 && s[0].equals("competition")) {
            int competition = Integer.parseInt(s[1]);
            if (s.length == 5 && s[2].equals("matches") && s[3].equals("playround")) {
                return matches(competition, s[4]);
            }
            if (s.length == 4 && s[2].equals("match-details")) {
                return matchDetails(competition, Integer.parseInt(s[3]));
            }
            if (s.length == 3 && s[2].equals("ranking")) {
                return ranking(competition);
            }
            if (s.length == 5 && s[2].equals("topscorers") && s[3].equals("limit")) {
                return topscorers(competition, Integer.parseInt(s[4]));
            }
        }
        return null;
    }

    private JSONObject applicationData() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("playrounds", mData.getJSONArray("playrounds"));
        result.put("teams", mData.getJSONArray("teams"));
        result.put("main_competition_id", mData.getInt("main_competition_id"));
        result.put("current_playround", mData.getString("current_playround"));
        result.put("ads_network", mData.getString("ads_network"));
        return result;
    }

    private List<JSONObject> competitionMatches(int competition) throws JSONException {
        List<JSONObject> result = new ArrayList<JSONObject>();
        JSONArray matches = mData.getJSONArray("matches");
        for (int i = 0; i < matches.length(); i++) {
            if (matches.getJSONObject(i).getInt("competition_id") == competition) {
                result.add(matches.getJSONObject(i));
            }
        }
        return result;
    }

    private JSONArray matches(int competition, String playround) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject match : competitionMatches(competition)) {
            if (match.getString("round").equals(playround)) {
                result.put(matchSummary(match));
            }
        }
        return result;
    }

    private JSONObject matchSummary(JSONObject match) throws JSONException {
        boolean scheduled = match.getString("status_type").equalsIgnoreCase("sched");
        boolean finished = match.getString("status_type").equalsIgnoreCase("fin");
        JSONObject result = new JSONObject();
        result.put("id", match.getInt("id"));
        result.put("round", new JSONObject().put("name", match.getString("round")));
        result.put("start_date_time", match.getJSONObject("start_date_time"));
        result.put("ct", match.getInt("ct"));
        result.put("minute_string", match.getString("minute_string"));
        result.put("result_current", scheduled ? "" : score(match, null));
        result.put("result_full_time", finished ? score(match, null) : "");
        result.put("result_half_time", scheduled ? "" : score(match, "1HF"));
        result.put("result_extra_time", "");
        result.put("result_penalties", "");
        result.put("last_period", match.getString("last_period"));
        result.put("status", match.getString("status"));
        result.put("status_type", match.getString("status_type"));
        result.put("home_team", new JSONObject().put("name", match.getString("home_team")));
        result.put("away_team", new JSONObject().put("name", match.getString("away_team")));
        return result;
    }

    private JSONObject matchDetails(int competition, int id) throws JSONException {
        for (JSONObject match : competitionMatches(competition)) {
            if (match.getInt("id") == id) {
                JSONObject result = matchSummary(match);
                result.getJSONObject("home_team").put("logo", team(match.getString("home_team")).getString("logo"));
                result.getJSONObject("away_team").put("logo", team(match.getString("away_team")).getString("logo"));
                for (String side : new String[] { "home_team_", "away_team_" }) {
                    result.put(side + "coach", match.optString(side + "coach"));
                    result.put(side + "formation", match.optString(side + "formation"));
                    for (String list : new String[] { "goals", "cards", "line_up", "substitutions" }) {
                        JSONArray items = match.optJSONArray(side + list);
                        result.put(side + list, items != null ? items : new JSONArray());
                    }
                }
                return result;
            }
        }
        return null;
    }

    private JSONObject team(String name) throws JSONException {
        JSONArray teams = mData.getJSONArray("teams");
        for (int i = 0; i < teams.length(); i++) {
            if (teams.getJSONObject(i).getString("name").equals(name)) {
                return teams.getJSONObject(i);
            }
        }
        throw new JSONException("Unknown team " + name);
    }

    /** Goals of a match as {home, away}; each goal is listed under the team it counts for. */
    private int[] goals(JSONObject match, String period) throws JSONException {
        int[] result = new int[2];
        String[] sides = { "home_team_goals", "away_team_goals" };
        for (int side = 0; side < 2; side++) {
            JSONArray goals = match.optJSONArray(sides[side]);
            for (int i = 0; goals != null && i < goals.length(); i++) {
                if (period == null || goals.getJSONObject(i).getString("period").equals(period)) {
                    result[side]++;
                }
            }
        }
        return result;
    }

    private String score(JSONObject match, String period) throws JSONException {
        int[] goals = goals(match, period);
        return goals[0] + "-" + goals[1];
    }

    private JSONArray ranking(int competition) throws JSONException {
        // Per team: played, wins, draws, losses, goals for, goals against; home at 0, away at 6
        final Map<String, int[]> stats = new LinkedHashMap<String, int[]>();
        for (JSONObject match : competitionMatches(competition)) {
            String home = match.getString("home_team");
            String away = match.getString("away_team");
            if (!stats.containsKey(home)) {
                stats.put(home, new int[12]);
            }
            if (!stats.containsKey(away)) {
                stats.put(away, new int[12]);
            }
            if (match.getString("status_type").equalsIgnoreCase("fin")) {
                int[] goals = goals(match, null);
                addResult(stats.get(home), 0, goals[0], goals[1]);
                addResult(stats.get(away), 6, goals[1], goals[0]);
            }
        }
        List<String> teams = new ArrayList<String>(stats.keySet());
        Collections.sort(teams, (a, b) -> {
            int[] x = stats.get(a);
            int[] y = stats.get(b);
            if (points(x) != points(y)) {
                return points(y) - points(x);
            }
            if (total(x, 4) - total(x, 5) != total(y, 4) - total(y, 5)) {
                return (total(y, 4) - total(y, 5)) - (total(x, 4) - total(x, 5));
            }
            return total(y, 4) - total(x, 4);
        });
        JSONObject results = mData.getJSONObject("ranking_results");
        JSONArray result = new JSONArray();
        String[] columns = { "played", "wins", "draws", "losses", "goals_for", "goals_against" };
        for (int i = 0; i < teams.size(); i++) {
            int[] s = stats.get(teams.get(i));
            JSONObject row = new JSONObject();
            row.put("position", i + 1);
            row.put("team", new JSONObject().put("name", teams.get(i)));
            row.put("points", points(s));
            row.put("saldo", total(s, 4) - total(s, 5));
            row.put("result", results.optString(String.valueOf(i + 1)));
            for (int c = 0; c < columns.length; c++) {
                row.put("total_" + columns[c], total(s, c));
                row.put("home_" + columns[c], s[c]);
                row.put("away_" + columns[c], s[6 + c]);
            }
            result.put(row);
        }
        return result;
    }

    private static void addResult(int[] s, int offset, int goalsFor, int goalsAgainst) {
        s[offset]++;
        s[offset + (goalsFor > goalsAgainst ? 1 : goalsFor == goalsAgainst ? 2 : 3)]++;
        s[offset + 4] += goalsFor;
        s[offset + 5] += goalsAgainst;
    }

    private static int total(int[] s, int column) {
        return s[column] + s[6 + column];
    }

    private static int points(int[] s) {
        return 3 * total(s, 1) + total(s, 2);
    }

    private JSONArray topscorers(int competition, int limit) throws JSONException {
        // Team + "/" + player -> row; own goals count for nobody
        Map<String, JSONObject> scorers = new LinkedHashMap<String, JSONObject>();
        for (JSONObject match : competitionMatches(competition)) {
            for (String side : new String[] { "home_team", "away_team" }) {
                JSONArray goals = match.optJSONArray(side + "_goals");
                for (int i = 0; goals != null && i < goals.length(); i++) {
                    String type = goals.getJSONObject(i).getString("type");
                    if (type.equalsIgnoreCase("Own") || type.equalsIgnoreCase("ETOwn")) {
                        continue;
                    }
                    String player = goals.getJSONObject(i).getString("player");
                    String key = match.getString(side) + "/" + player;
                    if (!scorers.containsKey(key)) {
                        scorers.put(key, new JSONObject().put("name", player)
                                .put("team", new JSONObject().put("name", match.getString(side))).put("goals", 0));
                    }
                    scorers.get(key).put("goals", scorers.get(key).getInt("goals") + 1);
                }
            }
        }
        List<JSONObject> rows = new ArrayList<JSONObject>(scorers.values());
        Collections.sort(rows, (a, b) -> a.optInt("goals") != b.optInt("goals") ? b.optInt("goals") - a.optInt("goals")
                : a.optString("name").compareTo(b.optString("name")));
        JSONArray result = new JSONArray();
        for (int i = 0; i < rows.size() && i < limit; i++) {
            result.put(rows.get(i).put("position", i + 1));
        }
        return result;
    }

    /** The newest news items first, up to the query's limit. */
    private JSONArray news(String query) throws JSONException {
        int limit = Integer.MAX_VALUE;
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("limit=")) {
                limit = Integer.parseInt(parameter.substring("limit=".length()));
            }
        }
        JSONArray news = mData.getJSONArray("news");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < news.length(); i++) {
            items.add(news.getJSONObject(i));
        }
        Collections.sort(items, (a, b) -> b.optJSONObject("published").optString("date")
                .compareTo(a.optJSONObject("published").optString("date")));
        JSONArray result = new JSONArray();
        for (int i = 0; i < items.size() && i < limit; i++) {
            result.put(items.get(i));
        }
        return result;
    }
}
