/*
 * Stand-in for DingTalk's open API (api.dingtalk.com), for the tests and the example only: DingTalk's
 * servers cannot be reached here. It serves the three calls the library makes (access token, form
 * instance search, form field definitions) over HTTPS on 127.0.0.1:443, from a JSON data file of apps
 * and forms. Run alone: java dingtalk.DingTalkStub stubs/dingtalk-data.json
 */
package dingtalk;

import cn.hutool.core.date.DateUtil;
import cn.hutool.core.io.IoUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;
import cn.hutool.json.JSONArray;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class DingTalkStub {

    /** Self-signed certificate for api.dingtalk.com, also the trust store of the JVMs that call it. */
    public static final String KEYSTORE = "stubs/api.dingtalk.com.p12";

    private static final String KEYSTORE_PASSWORD = "changeit";

    private static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'";

    private final JSONObject data;

    /** Issued access tokens, each with the app key it was issued to. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    private HttpsServer server;

    private DingTalkStub(JSONObject data) {
        this.data = data;
    }

    public static void main(String[] args) throws Exception {
        start(JSONUtil.readJSONObject(new File(args[0]), StandardCharsets.UTF_8));
        System.out.println("DingTalk stand-in listening on https://127.0.0.1:443");
    }

    /**
     * Starts serving the apps and forms of the data; forms added to it later are served too.
     */
    public static DingTalkStub start(JSONObject data) throws Exception {
        DingTalkStub stub = new DingTalkStub(data);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        stub.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        stub.server.createContext("/v1.0/oauth2/accessToken", exchange -> stub.answer(exchange, stub::accessToken));
        stub.server.createContext("/v1.0/yida/forms/instances/search", exchange -> stub.answer(exchange, stub::searchInstances));
        stub.server.createContext("/v1.0/yida/forms/formFields", exchange -> stub.answer(exchange, stub::formFields));
        stub.server.start();
        return stub;
    }

    public JSONObject getData() {
        return data;
    }

    public void stop() {
        server.stop(0);
    }

    private JSONObject accessToken(HttpExchange exchange) {
        JSONObject request = body(exchange);
        boolean known = objects(data.getJSONArray("apps"))
                .anyMatch(app -> app.getStr("appKey").equals(request.getStr("appKey"))
                        && app.getStr("appSecret").equals(request.getStr("appSecret")));
        if (!known) {
            throw new ApiError(400, "invalidClientIdOrSecret", "无效的 appKey 或 appSecret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, request.getStr("appKey"));
        return new JSONObject().set("accessToken", token).set("expireIn", 7200);
    }

    private JSONObject searchInstances(HttpExchange exchange) {
        checkToken(exchange);
        JSONObject request = body(exchange);
        JSONObject form = form(request.getStr("appType"), request.getStr("systemToken"), request.getStr("formUuid"));
        Date modifiedFrom = request.getStr("modifiedFromTimeGMT") == null ? null : time(request.getStr("modifiedFromTimeGMT"));
        Comparator<JSONObject> byCreation = Comparator.comparing(instance -> time(instance.getStr("createdTimeGMT")));
        String order = StrUtil.isBlank(request.getStr("dynamicOrder")) ? "+"
                : JSONUtil.parseObj(request.getStr("dynamicOrder")).getStr("gmt_create", "+");
        List<JSONObject> matching = objects(form.getJSONArray("instances"))
                .filter(instance -> modifiedFrom == null
                        || !time(instance.getStr("modifiedTimeGMT")).before(modifiedFrom))
                .sorted("-".equals(order) ? byCreation.reversed() : byCreation)
                .collect(Collectors.toList());
        int currentPage = request.getInt("currentPage", 1);
        int pageSize = Math.min(request.getInt("pageSize", 10), 100);
        JSONArray page = new JSONArray();
        matching.stream().skip((long) (currentPage - 1) * pageSize).limit(pageSize).forEach(instance -> page.add(
                new JSONObject()
                        .set("formInstanceId", instance.getStr("formInstanceId"))
                        .set("formUuid", form.getStr("formUuid"))
                        .set("creatorUserId", instance.getStr("creatorUserId"))
                        .set("modifierUserId", instance.getStr("modifierUserId"))
                        .set("createdTimeGMT", instance.getStr("createdTimeGMT"))
                        .set("modifiedTimeGMT", instance.getStr("modifiedTimeGMT"))
                        .set("instanceValue", instanceValue(form.getJSONArray("fields"),
                                instance.getJSONObject("values")).toString())));
        return new JSONObject().set("currentPage", currentPage).set("totalCount", matching.size()).set("data", page);
    }

    private JSONObject formFields(HttpExchange exchange) {
        checkToken(exchange);
        Map<String, String> query = HttpUtil.decodeParamMap(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
        JSONObject form = form(query.get("appType"), query.get("systemToken"), query.get("formUuid"));
        JSONArray result = new JSONArray();
        for (JSONObject field : form.getJSONArray("fields").jsonIter()) {
            JSONObject definition = new JSONObject()
                    .set("fieldId", field.getStr("fieldId"))
                    .set("componentName", field.getStr("componentName"))
                    .set("label", field.getStr("label"))
                    .set("behavior", field.getStr("behavior", "NORMAL"));
            if (field.containsKey("children")) {
                definition.set("children", field.getJSONArray("children").toString());
            }
            result.add(definition);
        }
        return new JSONObject().set("result", result).set("success", true);
    }

    /**
     * One {fieldId, componentName, fieldData:{value}} entry per field that holds a value; a sub-table's
     * value is an array of rows, each row built the same way from the sub-table's columns.
     */
    private static JSONArray instanceValue(JSONArray fields, JSONObject values) {
        JSONArray entries = new JSONArray();
        for (JSONObject field : fields.jsonIter()) {
            String fieldId = field.getStr("fieldId");
            if (!values.containsKey(fieldId)) {
                continue;
            }
            Object value = values.get(fieldId);
            if (field.containsKey("children")) {
                JSONArray rows = new JSONArray();
                for (JSONObject row : values.getJSONArray(fieldId).jsonIter()) {
                    rows.add(instanceValue(field.getJSONArray("children"), row));
                }
                value = rows;
            }
            entries.add(new JSONObject()
                    .set("fieldId", fieldId)
                    .set("componentName", field.getStr("componentName"))
                    .set("fieldData", new JSONObject().set("value", value)));
        }
        return entries;
    }

    private JSONObject form(String appType, String systemToken, String formUuid) {
        JSONObject form = objects(data.getJSONArray("forms"))
                .filter(candidate -> candidate.getStr("formUuid").equals(formUuid))
                .findFirst()
                .orElseThrow(() -> new ApiError(404, "Form.NotFound", "表单不存在: " + formUuid));
        if (!form.getStr("appType").equals(appType) || !form.getStr("systemToken").equals(systemToken)) {
            throw new ApiError(403, "Forbidden.AccessDenied", "应用或系统令牌不匹配");
        }
        return form;
    }

    private void checkToken(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("x-acs-dingtalk-access-token");
        if (token == null || !tokens.containsKey(token)) {
            throw new ApiError(401, "InvalidAuthentication", "不合法的access_token");
        }
    }

    private static Date time(String text) {
        try {
            return DateUtil.parse(text, TIME_FORMAT);
        } catch (RuntimeException e) {
            throw new ApiError(400, "InvalidParameter", "时间格式错误: " + text);
        }
    }

    private static Stream<JSONObject> objects(JSONArray array) {
        return StreamSupport.stream(array.jsonIter().spliterator(), false);
    }

    private static JSONObject body(HttpExchange exchange) {
        return JSONUtil.parseObj(IoUtil.read(exchange.getRequestBody(), StandardCharsets.UTF_8));
    }

    private void answer(HttpExchange exchange, Function<HttpExchange, JSONObject> call) {
        int status = 200;
        JSONObject answer;
        try {
            answer = call.apply(exchange);
        } catch (ApiError e) {
            status = e.status;
            answer = new JSONObject().set("code", e.code).set("message", e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        try {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            exchange.close();
        }
    }

    /** An error answer: a 4xx status with {code, message}. */
    private static class ApiError extends RuntimeException {

        private final int status;

        private final String code;

        ApiError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }
}
