/*
 * Stand-in for the helper app's API server, which can't be had here: a small HTTP server on this
 * machine that does the work of each endpoint the app calls, with its state in memory, loaded from
 * a seed JSON file. OTPs and mails are printed on its console in place of the SMS gateway and the
 * mail server. It serves its own images under /images/.
 *
 * Start: java apiserver.ApiServer PORT SEED_FILE (see README.md).
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ApiServer {

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    /** Seed state: "employers", "helpers" and "employments" arrays. */
    public final JSONObject state;
    public final Map<String, String> otps = new HashMap<>();
    public final List<JSONObject> outbox = new ArrayList<>();
    public final List<JSONObject> fixes = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();

    /**
     * Starts on the given port (0 picks a free one) with the seed file's state. In the seed,
     * "{this_month}" and "{last_month}" stand for the current and the previous yyyy-MM.
     */
    public ApiServer(int port, String seedFile) throws IOException, JSONException {
        YearMonth now = YearMonth.now();
        String seed = new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8)
                .replace("{this_month}", now.toString()).replace("{last_month}", now.minusMonths(1).toString());
        state = new JSONObject(seed);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        ApiServer apiServer = new ApiServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("API server on http://127.0.0.1:" + apiServer.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
        byte[] body = readAll(exchange.getRequestBody());
        int status = 200;
        byte[] answer;
        String type = "application/json";
        try {
            synchronized (this) {
                if (path.startsWith("/images/") && images.containsKey(path.substring(8))) {
                    answer = images.get(path.substring(8));
                    type = "image/jpeg";
                } else {
                    Map<String, Object> form = parseForm(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    String query = exchange.getRequestURI().getRawQuery();
                    if (query != null) {
                        form.putAll(parseForm(null, query.getBytes(StandardCharsets.ISO_8859_1)));
                    }
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/";
                    JSONObject reply = route(path.replaceFirst("^/public/", ""), form, base);
                    if (reply == null) {
                        status = 404;
                        reply = error("Not found");
                    }
                    answer = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            answer = error(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    /* ONE ENDPOINT A CASE; NULL FOR AN UNKNOWN PATH */
    JSONObject route(String path, Map<String, Object> form, String base) throws JSONException {
        String[] parts = path.split("/");
        if (path.equals("helper/send-otp") || path.equals("helper/resend-otp")) {
            String contact = text(form, "contact");
            if (!contact.matches("\\d{10}")) {
                return error("Please enter a valid mobile number");
            }
            String otp = String.format(Locale.US, "%04d", random.nextInt(10000));
            otps.put(contact, otp);
            System.out.println("OTP for " + contact + ": " + otp);
            return ok().put("msg", "OTP sent");
        }
        if (path.equals("helper/verify-otp")) {
            return verifyOtp(text(form, "contact"), text(form, "otp"), text(form, "device_id"), form.containsKey("is_update"), base);
        }
        if (parts.length == 2 && parts[0].equals("helper") && find("helpers", "helper_uuid", parts[1]) != null) {
            return ok().put("data", new JSONArray().put(profile(find("helpers", "helper_uuid", parts[1]), base)));
        }
        if (path.startsWith("user/check-mobile/")) {
            String mobile = parts[2];
            boolean used = find("helpers", "mobile", mobile) != null || find("employers", "mobile", mobile) != null;
            return ok().put("is_mobile_used", String.valueOf(used));
        }
        if (path.equals("helper/update-profile")) {
            return updateProfile(form, base);
        }
        if (path.equals("helper/delete/image")) {
            JSONObject helper = find("helpers", "helper_uuid", text(form, "helper_uuid"));
            if (helper == null) {
                return error("Invalid user");
            }
            helper.put("img_path", "");
            return ok().put("msg", "Image deleted");
        }
        if (path.equals("helper/delete_account")) {
            String uuid = text(form, "user_uuid");
            if (!remove("helpers", "helper_uuid", uuid)) {
                return error("Invalid user");
            }
            while (remove("employments", "helper_uuid", uuid)) {
            }
            return ok().put("msg", "Account deleted");
        }
        if (path.startsWith("helper/employer-list/")) {
            return employerList(parts.length > 2 ? parts[2] : "", base);
        }
        if (path.equals("helper/update-helperstatus")) {
            JSONObject employment = employment(text(form, "userUUID"), text(form, "helperUUID"));
            if (employment == null) {
                return error("No employment");
            }
            employment.put("helper_details_status", 1);
            return employerList(text(form, "helperUUID"), base);
        }
        JSONObject employment = employment(text(form, "user_uuid"), text(form, "helper_uuid"));
        if (path.equals("helper/attendance-list")) {
            if (employment == null) {
                return error("No employment");
            }
            JSONArray data = new JSONArray();
            JSONArray days = employment.optJSONArray("attendance");
            for (int i = 0; days != null && i < days.length(); i++) {
                data.put(new JSONObject().put("attendance_date", days.getJSONObject(i).getString("date"))
                        .put("attendance_type", days.getJSONObject(i).getString("type")));
            }
            return ok().put("data", data);
        }
        if (path.equals("helper/salary/calculate")) {
            if (employment == null) {
                return error("No employment");
            }
            return salary(employment, Integer.parseInt(text(form, "month")), Integer.parseInt(text(form, "year")));
        }
        if (path.equals("user/helper/loc-accept-request") || path.equals("user/helper/loc-reject-request")) {
            if (employment == null) {
                return error("No employment");
            }
            boolean accept = path.endsWith("accept-request");
            employment.put("location_request_status", accept ? 2 : 0);
            return ok().put("data", accept ? "Location tracking permission granted" : "Location tracking permission rejected");
        }
        if (path.equals("helper/accept-currentlocation-request") || path.equals("helper/reject-currentlocation-request")) {
            if (employment == null) {
                return error("No employment");
            }
            employment.put("current_location_request", 0);
            return ok().put("data", "Request answered");
        }
        if (path.equals("helper/save-geometric") || path.equals("helper/current-location") || path.equals("helper/respond-current-location")) {
            if (find("helpers", "helper_uuid", text(form, "helper_uuid")) == null) {
                return error("Invalid user");
            }
            fixes.add(new JSONObject().put("path", path).put("helper_uuid", text(form, "helper_uuid"))
                    .put("user_uuid", text(form, "user_uuid")).put("latitude", text(form, "latitude")).put("longitude", text(form, "longitude")));
            return ok().put("data", "Location saved");
        }
        if (path.equals("user/send-email")) {
            JSONObject mail = new JSONObject().put("to", text(form, "to")).put("subject", text(form, "subject")).put("message", text(form, "message"));
            outbox.add(mail);
            System.out.println("Mail: " + mail);
            return ok().put("msg", "Mail sent");
        }
        if (path.equals("helper/delete_job_registration")) {
            JSONObject helper = find("helpers", "helper_uuid", text(form, "helper_uuid"));
            if (helper == null) {
                return error("Invalid user");
            }
            helper.put("job_registration", false);
            return ok().put("msg", "Registration deleted");
        }
        return null;
    }

    private JSONObject verifyOtp(String contact, String otp, String deviceId, boolean isUpdate, String base) throws JSONException {
        if (!otp.equals(otps.get(contact))) {
            return error("Invalid OTP");
        }
        otps.remove(contact);
        if (isUpdate) {
            JSONObject helper = find("helpers", "device_id", deviceId);
            if (helper == null) {
                return error("Invalid user");
            }
            helper.put("mobile", contact);
            return ok().put("msg", "Mobile number updated");
        }
        JSONObject helper = find("helpers", "mobile", contact);
        if (helper == null) {
            helper = new JSONObject().put("helper_uuid", UUID.randomUUID().toString()).put("mobile", contact)
                    .put("first_name", "").put("last_name", "").put("img_path", "");
            state.getJSONArray("helpers").put(helper);
        }
        helper.put("device_id", deviceId);
        return ok().put("helper_uuid", helper.getString("helper_uuid")).put("first_name", helper.optString("first_name"))
                .put("last_name", helper.optString("last_name")).put("img_path", image(helper, base));
    }

    private JSONObject updateProfile(Map<String, Object> form, String base) throws JSONException {
        JSONObject helper = find("helpers", "helper_uuid", text(form, "helper_uuid"));
        if (helper == null) {
            return error("Invalid user");
        }
        String[][] fields = {{"first_name", "first_name"}, {"last_name", "last_name"}, {"mobile", "mobile"},
                {"add1", "add1"}, {"add2", "add2"}, {"city", "city"}, {"zip_code", "zipcode"}};
        for (String[] field : fields) {
            if (form.containsKey(field[0])) {
                helper.put(field[1], text(form, field[0]));
            }
        }
        if ("true".equals(text(form, "removeImage"))) {
            helper.put("img_path", "");
        }
        if (form.get("img_path") instanceof byte[]) {
            String name = helper.getString("helper_uuid") + "-" + (images.size() + 1) + ".jpg";
            images.put(name, (byte[]) form.get("img_path"));
            helper.put("img_path", name);
        }
        return ok().put("data", new JSONObject().put("img_path", image(helper, base)));
    }

    private JSONObject employerList(String helperUuid, String base) throws JSONException {
        JSONObject helper = find("helpers", "helper_uuid", helperUuid);
        if (helper == null) {
            return error("Invalid user");
        }
        JSONArray data = new JSONArray();
        JSONArray employments = state.getJSONArray("employments");
        for (int i = 0; i < employments.length(); i++) {
            JSONObject employment = employments.getJSONObject(i);
            JSONObject employer = find("employers", "user_uuid", employment.getString("user_uuid"));
            if (!employment.getString("helper_uuid").equals(helperUuid) || employer == null) {
                continue;
            }
            JSONObject entry = new JSONObject();
            for (String key : new String[]{"user_uuid", "first_name", "last_name", "mobile", "img_path"}) {
                entry.put(key, employer.optString(key));
            }
            for (String key : new String[]{"helper_uuid", "helper_type_id", "helper_details_status", "location_request_status", "current_location_request"}) {
                entry.put(key, employment.get(key));
            }
            data.put(entry);
        }
        JSONObject profile = new JSONObject().put("device_id", helper.optString("device_id"))
                .put("first_name", helper.optString("first_name")).put("last_name", helper.optString("last_name"))
                .put("img_path", image(helper, base));
        return ok().put("helper_profile", new JSONArray().put(profile)).put("data", data).put("base_url", base);
    }

    /* THE MONTH'S SALARY FROM SALARY, LEAVE AND OVERTIME DAYS, LOAN AND AD HOC ADJUSTMENT */
    private JSONObject salary(JSONObject employment, int month, int year) throws JSONException {
        YearMonth yearMonth = YearMonth.of(year, month);
        double monthlySalary = Double.parseDouble(employment.optString("monthly_salary", "0"));
        double dayRate = monthlySalary / yearMonth.lengthOfMonth();
        int leaveDays = 0, overtimeDays = 0;
        JSONArray days = employment.optJSONArray("attendance");
        for (int i = 0; days != null && i < days.length(); i++) {
            JSONObject day = days.getJSONObject(i);
            if (day.getString("date").startsWith(yearMonth.toString())) {
                leaveDays += day.getString("type").equals("leave") ? 1 : 0;
                overtimeDays += day.getString("type").equals("overtime") ? 1 : 0;
            }
        }
        JSONObject loan = employment.optJSONObject("loan");
        double loanDeduction = 0;
        if (loan != null && !YearMonth.parse(loan.getString("loan_start_date").substring(0, 7)).isAfter(yearMonth)
                && Double.parseDouble(loan.getString("loan_amount")) > Double.parseDouble(loan.getString("amout_paid_till_now"))) {
            loanDeduction = Double.parseDouble(loan.getString("monthly_deduction_amount"));
        }
        double adhoc = 0;
        JSONArray adjustments = employment.optJSONArray("adhoc");
        for (int i = 0; adjustments != null && i < adjustments.length(); i++) {
            if (adjustments.getJSONObject(i).getString("month").equals(yearMonth.toString())) {
                adhoc += Double.parseDouble(adjustments.getJSONObject(i).getString("amount"));
            }
        }
        JSONArray paidMonths = new JSONArray();
        boolean paid = false;
        JSONArray paidList = employment.optJSONArray("paid");
        for (int i = 0; paidList != null && i < paidList.length(); i++) {
            YearMonth paidMonth = YearMonth.parse(paidList.getString(i));
            paid |= paidMonth.equals(yearMonth);
            paidMonths.put(new JSONObject().put("month", paidMonth.getMonthValue()).put("year", paidMonth.getYear()));
        }
        JSONObject data = new JSONObject().put("monthly_salary", amount(monthlySalary))
                .put("absent_amount_deducted", amount(leaveDays * dayRate)).put("ot_amount_paid", amount(overtimeDays * dayRate))
                .put("loan_amount_deducted", amount(loanDeduction)).put("adhoc_adjustment", amount(adhoc))
                .put("status_code", paid ? "1" : "0");
        return ok().put("paid", paid ? 1 : 0).put("data", data)
                .put("loan_details", loan == null ? new JSONArray() : loan)
                .put("paid_salary_details", paidMonths);
    }

    private static String amount(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private JSONObject profile(JSONObject helper, String base) throws JSONException {
        JSONObject data = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "mobile", "add1", "add2", "city", "zipcode"}) {
            data.put(key, helper.optString(key));
        }
        return data.put("img_path", image(helper, base));
    }

    private static String image(JSONObject holder, String base) {
        String path = holder.optString("img_path");
        return path.isEmpty() ? "" : base + path;
    }

    private JSONObject employment(String userUuid, String helperUuid) throws JSONException {
        JSONArray employments = state.getJSONArray("employments");
        for (int i = 0; i < employments.length(); i++) {
            JSONObject employment = employments.getJSONObject(i);
            if (employment.getString("user_uuid").equals(userUuid) && employment.getString("helper_uuid").equals(helperUuid)) {
                return employment;
            }
        }
        return null;
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray array = state.getJSONArray(list);
        for (int i = 0; value != null && !value.isEmpty() && i < array.length(); i++) {
            if (value.equals(array.getJSONObject(i).optString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private boolean remove(String list, String key, String value) throws JSONException {
        JSONObject item = find(list, key, value);
        JSONArray array = state.getJSONArray(list);
        for (int i = 0; item != null && i < array.length(); i++) {
            if (array.get(i) == item) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("Ack", "OK");
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("Ack", "Error").put("Error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Map<String, Object> form, String key) {
        Object value = form.get(key);
        return value instanceof String ? (String) value : "";
    }

    /* URL-ENCODED OR MULTIPART FORM: TEXT FIELDS AS STRINGS, FILES AS BYTES */
    static Map<String, Object> parseForm(String contentType, byte[] body) throws IOException {
        Map<String, Object> form = new HashMap<>();
        String raw = new String(body, StandardCharsets.ISO_8859_1);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.replaceFirst(".*boundary=", "").replace("\"", "");
            for (String part : raw.split(boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = head.replaceFirst("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                form.put(name, head.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
            }
            return form;
        }
        for (String pair : raw.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"), URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
