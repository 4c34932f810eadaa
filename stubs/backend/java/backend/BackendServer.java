// Stand-in for the app's backend at UrlTools.HOST, which can't be had here: a small working HTTP server on
// loopback, its state in memory, seeded from stubs/backend/data.json, serving the files of stubs/backend/files.
// Every answer is the envelope the app reads: ResultType, CnMessage, EnMessage, Data.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private final HttpServer server;
    private final Path root;
    private final JSONObject data;
    /** users by email; each keeps its progress: trainning id → course id → study seconds */
    public final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    /** the mails the server would send (password resets) */
    public final List<String> mails = new ArrayList<>();
    public final List<String> advices = new ArrayList<>();
    /** the published app version, null when none */
    public JSONObject version;

    public BackendServer(int port, Path root) throws IOException {
        this.root = root;
        data = JSON.parseObject(new String(Files.readAllBytes(root.resolve("data.json")), StandardCharsets.UTF_8));
        version = data.getJSONObject("version");
        for (Object user : data.getJSONArray("users")) {
            JSONObject u = (JSONObject) user;
            u.put("progress", new JSONObject());
            u.put("finished", new JSONObject());
            users.put(u.getString("Email"), u);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendServer backend = new BackendServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend"));
        backend.start();
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (!path.startsWith("/api/")) {
                file(exchange, path);
                return;
            }
            Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            JSONObject user = sessions.containsKey(cookie(exchange)) ? users.get(sessions.get(cookie(exchange))) : null;
            String name = path.substring("/api/".length());
            JSONObject answer;
            if (name.equals("login")) {
                answer = login(exchange, params);
            } else if (name.equals("register")) {
                answer = register(params);
            } else if (name.equals("resetPwd")) {
                answer = resetPwd(params.get("email"));
            } else if (name.equals("nationList")) {
                answer = success("", "", filter(data.getJSONArray("nations"), params.get("keywords"), "Country_Name", "Country_Code"));
            } else if (name.equals("unitInfo")) {
                answer = success("", "", unitInfo(exchange));
            } else if (name.equals("newsList")) {
                answer = success("", "", filter(data.getJSONArray("news"), params.get("keywords"), "Cn_Title", "En_Title"));
            } else if (name.equals("checkVersion")) {
                answer = checkVersion(exchange);
            } else if (user == null) {
                answer = fail("请先登录", "Please log in first");
            } else {
                answer = userCall(name, user, params);
            }
            send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject userCall(String name, JSONObject user, Map<String, String> params) {
        String trainningId = params.get("trainningId");
        switch (name) {
            case "modifyPwd":
                if (empty(params.get("password"))) {
                    return fail("密码不能为空", "The password must not be empty");
                }
                user.put("Password", params.get("password"));
                return success("密码修改成功", "Password modified", null);
            case "advice":
                if (empty(params.get("adviceContent"))) {
                    return fail("反馈内容不能为空", "The feedback must not be empty");
                }
                advices.add(user.getString("Email") + ": " + params.get("adviceContent"));
                return success("感谢您的反馈", "Thank you for your feedback", null);
            case "trainList":
                JSONArray trainings = new JSONArray();
                for (Object t : data.getJSONArray("trainings")) {
                    trainings.add(training(user, (JSONObject) t));
                }
                return success("", "", trainings);
            case "courseList":
            case "courseInfo":
                return train(trainningId) == null ? unknownTraining() : success("", "", courses(user, train(trainningId)));
            case "trainInfo":
                return trainInfo(user, trainningId, params.get("courseId"));
            case "updateTrainProgress":
                return updateProgress(user, trainningId, params.get("courseId"), params.get("studySeconds"));
            case "trainProgress":
                return trainProgress(user, trainningId);
            case "applyCertificate":
                return applyCertificate(user, trainningId);
            case "certificateList":
                return certificateList(user);
            default:
                return fail("未知接口", "Unknown call");
        }
    }

    private JSONObject login(HttpExchange exchange, Map<String, String> params) {
        JSONObject user = users.get(params.get("email"));
        if (user == null || !user.getString("Password").equals(params.get("password"))) {
            return fail("邮箱或密码错误", "Wrong email or password");
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, user.getString("Email"));
        exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/; HttpOnly");
        JSONObject info = new JSONObject();
        info.put("User_Name", user.getString("User_Name"));
        info.put("Email", user.getString("Email"));
        return success("登录成功", "Logged in", info);
    }

    private JSONObject register(Map<String, String> params) {
        for (String field : new String[]{"Email", "User_Name", "Password", "Sex", "Nationality", "Work_Unit"}) {
            if (empty(params.get(field))) {
                return fail("请填写完整信息", "Please fill in every field");
            }
        }
        if (users.containsKey(params.get("Email"))) {
            return fail("该邮箱已注册", "This email is already registered");
        }
        JSONObject user = new JSONObject(new LinkedHashMap<>(params));
        user.put("progress", new JSONObject());
        user.put("finished", new JSONObject());
        users.put(params.get("Email"), user);
        return success("注册成功", "Registered", null);
    }

    private JSONObject resetPwd(String email) {
        JSONObject user = email == null ? null : users.get(email);
        if (user == null) {
            return fail("该邮箱未注册", "This email is not registered");
        }
        String password = UUID.randomUUID().toString().substring(0, 8);
        user.put("Password", password);
        mails.add("To: " + email + "\nYour new password: " + password);
        return success("新密码已发送到您的邮箱", "A new password has been sent to your email", null);
    }

    private JSONObject checkVersion(HttpExchange exchange) {
        JSONObject result = new JSONObject();
        result.put("ResultType", version == null ? "Failure" : "Success");
        if (version != null) {
            JSONObject data = (JSONObject) version.clone();
            data.put("ApkUrl", address(exchange, version.getString("ApkUrl")));
            result.put("Data", data);
        }
        JSONObject wrapper = new JSONObject();
        wrapper.put("Result", result);
        return success("", "", wrapper);
    }

    private JSONArray unitInfo(HttpExchange exchange) {
        JSONArray units = new JSONArray();
        for (Object u : data.getJSONArray("units")) {
            JSONObject unit = (JSONObject) ((JSONObject) u).clone();
            unit.put("Link_Pic", address(exchange, unit.getString("Link_Pic")));
            units.add(unit);
        }
        return units;
    }

    private JSONObject trainInfo(JSONObject user, String trainningId, String courseId) {
        JSONObject train = train(trainningId);
        if (train == null) {
            return unknownTraining();
        }
        JSONObject info = new JSONObject();
        for (String type : new String[]{"1", "2"}) {
            int count = 0, time = 0;
            for (Object c : train.getJSONArray("courses")) {
                if (type.equals(((JSONObject) c).getString("Course_Type"))) {
                    count++;
                    time += ((JSONObject) c).getIntValue("Video_Time");
                }
            }
            info.put(type.equals("1") ? "bxCourseCount" : "xxCourseCount", count);
            info.put(type.equals("1") ? "bxCourseTime" : "xxCourseTime", time);
        }
        info.put("trainningInfo", training(user, train));
        for (Object c : courses(user, train)) {
            if (((JSONObject) c).getString("Course_Id").equals(courseId)) {
                info.put("courseInfo", c);
            }
        }
        if (info.get("courseInfo") == null) {
            return fail("课程不存在", "No such course");
        }
        return success("", "", info);
    }

    private JSONObject updateProgress(JSONObject user, String trainningId, String courseId, String studySeconds) {
        JSONObject course = course(train(trainningId), courseId);
        if (course == null) {
            return fail("课程不存在", "No such course");
        }
        JSONObject progress = user.getJSONObject("progress");
        progress.putIfAbsent(trainningId, new JSONObject());
        JSONObject studied = progress.getJSONObject(trainningId);
        // the studied time only grows, so a finished course stays finished
        int seconds = Math.min(Integer.parseInt(studySeconds), course.getIntValue("Video_Time"));
        studied.put(courseId, Math.max(seconds, studied.getIntValue(courseId)));
        user.put("last", trainningId);
        return success("进度已保存", "Progress saved", null);
    }

    private JSONObject trainProgress(JSONObject user, String trainningId) {
        JSONObject train = train(trainningId);
        if (train == null) {
            return unknownTraining();
        }
        int[] counts = new int[4];
        for (Object c : courses(user, train)) {
            JSONObject course = (JSONObject) c;
            int offset = "1".equals(course.getString("Course_Type")) ? 0 : 2;
            counts[offset]++;
            if ("1".equals(course.getString("Has_Finished"))) {
                counts[offset + 1]++;
            }
        }
        JSONObject progress = new JSONObject();
        progress.put("bxCourseCount", counts[0]);
        progress.put("bxStudyCount", counts[1]);
        progress.put("xxCourseCount", counts[2]);
        progress.put("xxStudyCount", counts[3]);
        return success("", "", progress);
    }

    private JSONObject applyCertificate(JSONObject user, String trainningId) {
        JSONObject train = train(trainningId);
        if (train == null) {
            return unknownTraining();
        }
        for (Object c : courses(user, train)) {
            JSONObject course = (JSONObject) c;
            if ("1".equals(course.getString("Course_Type")) && !"1".equals(course.getString("Has_Finished"))) {
                return fail("必修课程尚未全部完成", "Not all compulsory courses are finished");
            }
        }
        user.getJSONObject("finished").put(trainningId, "/files/certificate.png");
        user.put("last", trainningId);
        return success("结业证书申请成功", "Certificate granted", null);
    }

    private JSONObject certificateList(JSONObject user) {
        JSONArray list = new JSONArray();
        for (Object t : data.getJSONArray("trainings")) {
            String id = ((JSONObject) t).getString("Trainning_Id");
            if (user.getJSONObject("progress").containsKey(id) || user.getJSONObject("finished").containsKey(id)) {
                list.add(id.equals(user.getString("last")) ? 0 : list.size(), training(user, (JSONObject) t));
            }
        }
        return success("", "", list);
    }

    /** a training as the app reads it (TrainItem), with the user's study time and state */
    private JSONObject training(JSONObject user, JSONObject train) {
        JSONObject item = (JSONObject) train.clone();
        item.remove("courses");
        int studied = 0;
        for (Object c : courses(user, train)) {
            studied += ((JSONObject) c).getIntValue("Study_Time");
        }
        int learners = 0;
        for (JSONObject u : users.values()) {
            learners += u.getJSONObject("progress").containsKey(train.getString("Trainning_Id")) ? 1 : 0;
        }
        String certificate = user.getJSONObject("finished").getString(train.getString("Trainning_Id"));
        item.put("Course_Count", String.valueOf(train.getJSONArray("courses").size()));
        item.put("User_Count", String.valueOf(learners));
        item.put("Study_Time", String.valueOf(studied));
        item.put("Has_Finished", certificate == null ? "0" : "1");
        item.put("Certificate_Path", certificate);
        return item;
    }

    /** the courses of a training as the app reads them (CourseItem), with the user's study time */
    private JSONArray courses(JSONObject user, JSONObject train) {
        JSONArray list = new JSONArray();
        JSONObject progress = user.getJSONObject("progress").getJSONObject(train.getString("Trainning_Id"));
        for (Object c : train.getJSONArray("courses")) {
            JSONObject course = (JSONObject) ((JSONObject) c).clone();
            int seconds = progress == null ? 0 : progress.getIntValue(course.getString("Course_Id"));
            course.put("Trainning_Id", train.getString("Trainning_Id"));
            course.put("Study_Time", seconds);
            course.put("Has_Finished", seconds >= course.getIntValue("Video_Time") ? "1" : "0");
            list.add(course);
        }
        return list;
    }

    private JSONObject train(String trainningId) {
        for (Object t : data.getJSONArray("trainings")) {
            if (((JSONObject) t).getString("Trainning_Id").equals(trainningId)) {
                return (JSONObject) t;
            }
        }
        return null;
    }

    private JSONObject course(JSONObject train, String courseId) {
        if (train != null) {
            for (Object c : train.getJSONArray("courses")) {
                if (((JSONObject) c).getString("Course_Id").equals(courseId)) {
                    return (JSONObject) c;
                }
            }
        }
        return null;
    }

    private static JSONArray filter(JSONArray items, String keywords, String... fields) {
        JSONArray list = new JSONArray();
        for (Object item : items) {
            boolean match = empty(keywords);
            for (String field : fields) {
                match |= !empty(keywords) && ((JSONObject) item).getString(field).toLowerCase().contains(keywords.trim().toLowerCase());
            }
            if (match) {
                list.add(item);
            }
        }
        return list;
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        Path file = root.resolve("files").resolve(path.substring(1).replaceFirst("^files/", "")).normalize();
        if (!file.startsWith(root.resolve("files")) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = Files.probeContentType(file);
        send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }

    /** the full address of one of the server's paths, as the app was given it */
    private static String address(HttpExchange exchange, String path) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + path;
    }

    private static JSONObject unknownTraining() {
        return fail("培训不存在", "No such training");
    }

    private static JSONObject success(String cn, String en, Object data) {
        JSONObject answer = fail(cn, en);
        answer.put("ResultType", "Success");
        answer.put("Data", data);
        return answer;
    }

    private static JSONObject fail(String cn, String en) {
        JSONObject answer = new JSONObject(new LinkedHashMap<>());
        answer.put("ResultType", "Failure");
        answer.put("CnMessage", cn);
        answer.put("EnMessage", en);
        return answer;
    }

    private static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String cookie(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Cookie");
        return header == null ? "" : header.replaceFirst("^.*SESSION=([^;]*).*$", "$1");
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (!pair.isEmpty()) {
                    String[] kv = pair.split("=", 2);
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                            kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
