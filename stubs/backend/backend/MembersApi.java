package backend;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The members API of the backend stand-in (/api/v1/NAME): answers
 * {"error": "false"|"true", "message": ..., "data": ...} built from the Store.
 */
final class MembersApi {

    /**
     * Rows per page of getCompaniesByCategory and getCompaniesByZone.
     */
    static final int PAGE_SIZE = 5;

    private MembersApi() {
    }

    private static final class Refused extends Exception {
        Refused(String message) {
            super(message);
        }
    }

    static JSONObject answer(Store store, String name, Map<String, String> p) throws JSONException, IOException {
        try {
            return ok("Done", data(store, name, p));
        } catch (Refused refused) {
            return new JSONObject().put("error", "true").put("message", refused.getMessage()).put("data", new JSONArray());
        }
    }

    private static JSONObject ok(String message, Object data) throws JSONException {
        if (data instanceof Message) {
            return new JSONObject().put("error", "false").put("message", ((Message) data).text).put("data", new JSONObject());
        }
        return new JSONObject().put("error", "false").put("message", message).put("data", data);
    }

    /**
     * An answer with no data, only a message to show.
     */
    private static final class Message {
        final String text;

        Message(String text) {
            this.text = text;
        }
    }

    private static String get(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value.trim();
    }

    private static JSONObject user(Store store, Map<String, String> p) throws Refused {
        JSONObject user = store.users.get(get(p, "user_id"));
        if (user == null) {
            throw new Refused("logout");
        }
        return user;
    }

    private static JSONObject admin(Store store, Map<String, String> p) throws Refused, JSONException {
        JSONObject user = user(store, p);
        if (!user.getString("role").equals("admin")) {
            throw new Refused("Only admins can do this");
        }
        return user;
    }

    private static JSONObject company(Store store, String id) throws Refused {
        JSONObject company = store.companies.get(id);
        if (company == null) {
            throw new Refused("Company not found");
        }
        return company;
    }

    private static JSONObject event(Store store, Map<String, String> p) throws Refused {
        JSONObject event = store.events.get(get(p, "event_id"));
        if (event == null) {
            throw new Refused("Event not found");
        }
        return event;
    }

    private static boolean owns(JSONObject user, JSONObject company) throws JSONException {
        return user.getString("role").equals("admin") || contains(company.getJSONArray("user_ids"), user.getString("id"));
    }

    private static boolean contains(JSONArray list, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject userByMobile(Store store, String mobile) throws JSONException {
        for (JSONObject user : store.users.values()) {
            if (user.getString("mobile").equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    private static Object data(Store store, String name, Map<String, String> p) throws Refused, JSONException, IOException {
        switch (name) {
            case "requestOtp":
            case "resendPWD":
                return sendCode(store, get(p, "mobile"), name.equals("requestOtp"));
            case "verifyUser":
                return verify(store, get(p, "num"), get(p, "pwd"));
            case "getAds":
                return ads(store, p);
            case "getCategories":
                return store.seed.getJSONArray("categories");
            case "getCompaniesByCategory":
                return page(companiesOfCategory(store, get(p, "category_id")), get(p, "page"));
            case "getCompaniesByZone":
                return page(companiesOfZone(store, get(p, "zone")), get(p, "page"));
            case "searchData":
                return new JSONObject().put("data", rows(search(store, get(p, "key").toLowerCase(Locale.US))));
            case "getCompany":
                return view(company(store, get(p, "company_id")));
            case "getUser":
                return ownCompany(store, p, get(p, "company_id"));
            case "updateProfile":
                return updateProfile(store, ownCompany(store, p, get(p, "company_id")), p);
            case "updatePartner":
                return updatePartner(store, company(store, get(p, "company_id")), p);
            case "deletePartner":
                return deletePartner(company(store, get(p, "company_id")), user(store, p), get(p, "id"));
            case "updateVisiting":
                return updateVisiting(store, company(store, get(p, "company_id")), p);
            case "getProductList":
                return products(store, get(p, "company_id"));
            case "uploadProductImages":
                return uploadProducts(store, ownCompany(store, p, get(p, "company_id")), get(p, "image"));
            case "uploadEventPics":
                admin(store, p);
                return uploadEventPictures(store, event(store, p), get(p, "image"));
            case "deletePics":
                return deletePicture(store, user(store, p), get(p, "id"), get(p, "type"));
            case "importantNumbers":
                return store.seed.getJSONArray("important_numbers");
            case "getNotification":
                return notifications(store, get(p, "date"));
            case "getAllEvents":
                return allEvents(store, get(p, "date"));
            case "getOneEvent":
                return oneEvent(store, event(store, p), get(p, "user_id"));
            case "eventAttendAction":
                return attend(user(store, p), event(store, p));
            case "getEventAttendees":
                admin(store, p);
                return attendees(store, event(store, p));
            case "updateEvent":
                return updateEvent(store, admin(store, p), p);
            case "deleteEvent":
                admin(store, p);
                store.events.remove(event(store, p).getString("id"));
                store.touchEvents();
                return new Message("Event deleted");
            case "sendNotification":
                return sendNotification(store, admin(store, p), p);
            case "sendSms":
                admin(store, p);
                return sendSms(store, get(p, "mobile_no"), get(p, "text"));
            case "eventAttandeesSms":
                String attendees = mobiles(attendees(store, event(store, p)));
                if (attendees.isEmpty()) {
                    throw new Refused("No one attends this event");
                }
                return sendSms(store, attendees, get(p, "text"));
            case "getCommitteeList":
                admin(store, p);
                return store.seed.getJSONArray("committee");
            default:
                throw new Refused("Unknown request " + name);
        }
    }

    // ---- log in ----

    private static Object sendCode(Store store, String mobile, boolean newUsersWelcome) throws Refused, JSONException, IOException {
        if (!mobile.matches("[0-9]{10}")) {
            throw new Refused("Enter a valid mobile number");
        }
        if (userByMobile(store, mobile) == null) {
            if (!newUsersWelcome) {
                throw new Refused("Mobile number not registered");
            }
            String id = store.newId();
            store.users.put(id, new JSONObject().put("id", id).put("mobile", mobile).put("role", "visitor").put("name", ""));
        }
        String code = store.code(6);
        store.codes.put(mobile, code);
        store.sms(mobile, "Your CGPTIA login code is " + code);
        return new Message("Code sent to " + mobile);
    }

    private static Object verify(Store store, String mobile, String code) throws Refused, JSONException {
        JSONObject user = userByMobile(store, mobile);
        if (user == null || code.isEmpty() || !code.equals(store.codes.get(mobile))) {
            throw new Refused("Wrong code, please check the SMS");
        }
        store.codes.remove(mobile);
        return new JSONObject().put("role", user.getString("role")).put("user_id", user.getString("id"))
                .put("companies", companiesOf(store, user.getString("id")));
    }

    private static JSONArray companiesOf(Store store, String userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject company : store.companies.values()) {
            if (contains(company.getJSONArray("user_ids"), userId)) {
                list.put(new JSONObject().put("id", company.getString("id")).put("company_name", company.getString("company_name")));
            }
        }
        return list;
    }

    private static Object ads(Store store, Map<String, String> p) throws JSONException {
        JSONObject user = store.users.get(get(p, "user_id"));
        String since = get(p, "date");
        JSONArray ads = new JSONArray();
        JSONArray all = store.seed.getJSONArray("ads");
        for (int i = 0; i < all.length(); i++) {
            JSONObject ad = new JSONObject(all.getJSONObject(i).toString());
            ad.put("image_path", Store.url(ad.getString("image_path")));
            ad.put("created_at", "2026-01-01 00:00:00");
            ad.put("updated_at", "2026-01-01 00:00:00");
            if (since.equals("0") || since.isEmpty() || ad.getString("updated_at").compareTo(since) > 0) {
                ads.put(ad);
            }
        }
        return new JSONObject().put("role", user == null ? "visitor" : user.getString("role"))
                .put("count", String.valueOf(store.companies.size()))
                .put("companies", user == null ? new JSONArray() : companiesOf(store, user.getString("id")))
                .put("ads", ads);
    }

    // ---- companies ----

    private static List<JSONObject> companiesOfCategory(Store store, String categoryId) throws JSONException, Refused {
        String category = null;
        JSONArray categories = store.seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            if (categories.getJSONObject(i).getString("id").equals(categoryId)) {
                category = categories.getJSONObject(i).getString("category_name");
            }
        }
        if (category == null) {
            throw new Refused("Category not found");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject company : store.companies.values()) {
            for (String item : company.getString("categories").split(",")) {
                if (item.trim().equals(category)) {
                    list.add(company);
                }
            }
        }
        return list;
    }

    private static List<JSONObject> companiesOfZone(Store store, String zone) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject company : store.companies.values()) {
            if (company.getString("zone").equalsIgnoreCase(zone)) {
                list.add(company);
            }
        }
        return list;
    }

    private static List<JSONObject> search(Store store, String key) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject company : store.companies.values()) {
            String text = company.getString("company_name") + "\n" + company.getString("brand_name") + "\n"
                    + ownerNames(company) + "\n" + company.getString("categories");
            if (!key.isEmpty() && text.toLowerCase(Locale.US).contains(key)) {
                list.add(company);
            }
        }
        return list;
    }

    private static JSONObject page(List<JSONObject> list, String page) throws JSONException {
        int lastPage = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int current = page.matches("[0-9]+") ? Math.max(1, Integer.parseInt(page)) : 1;
        int from = Math.min(list.size(), (current - 1) * PAGE_SIZE);
        return new JSONObject().put("data", rows(list.subList(from, Math.min(list.size(), from + PAGE_SIZE))))
                .put("current_page", String.valueOf(current)).put("last_page", String.valueOf(lastPage));
    }

    private static JSONArray rows(List<JSONObject> companies) throws JSONException {
        JSONArray rows = new JSONArray();
        for (JSONObject company : companies) {
            rows.put(new JSONObject().put("id", company.getString("id")).put("logo", Store.url(company.getString("logo")))
                    .put("owners", ownerNames(company)).put("company_name", company.getString("company_name"))
                    .put("categories", company.getString("categories")));
        }
        return rows;
    }

    private static String ownerNames(JSONObject company) throws JSONException {
        StringBuilder names = new StringBuilder();
        JSONArray owners = company.getJSONArray("owners");
        for (int i = 0; i < owners.length(); i++) {
            names.append(i == 0 ? "" : ", ").append(owners.getJSONObject(i).getString("name"));
        }
        return names.toString();
    }

    /**
     * Every key BaseFragment.dumpModel reads, with picture addresses.
     */
    private static JSONObject view(JSONObject company) throws JSONException {
        JSONObject view = new JSONObject(company.toString());
        view.remove("user_ids");
        view.remove("zone");
        view.remove("products");
        for (String key : new String[]{"logo", "visiting1", "visiting2"}) {
            view.put(key, Store.url(view.getString(key)));
        }
        return view;
    }

    private static JSONObject ownCompany(Store store, Map<String, String> p, String companyId) throws Refused, JSONException {
        JSONObject user = user(store, p);
        JSONObject company = company(store, companyId);
        if (!owns(user, company)) {
            throw new Refused("This company is not yours");
        }
        return view(company);
    }

    private static Object updateProfile(Store store, JSONObject view, Map<String, String> p) throws JSONException {
        JSONObject company = store.companies.get(view.getString("id"));
        for (String key : new String[]{"name", "company_name", "brand_name", "office_address", "city", "is_hide", "pincode",
                "office_number", "mobile_no", "birth_date", "residence_number", "company_email", "form_of_org", "member_of"}) {
            if (p.containsKey(key)) {
                company.put(key, get(p, key));
            }
        }
        if (company.getString("member_of").isEmpty()) {
            company.put("member_of", "No");
        }
        List<String> categories = new ArrayList<>();
        for (String item : get(p, "category").split(",")) {
            if (!item.trim().isEmpty()) {
                categories.add(item.trim());
            }
        }
        company.put("categories", join(categories));
        return new Message("Profile updated");
    }

    private static String join(List<String> items) {
        StringBuilder joined = new StringBuilder();
        for (String item : items) {
            joined.append(joined.length() == 0 ? "" : ", ").append(item);
        }
        return joined.toString();
    }

    private static Object updatePartner(Store store, JSONObject company, Map<String, String> p) throws Refused, JSONException {
        JSONArray owners = company.getJSONArray("owners");
        String id = get(p, "user_id");
        JSONObject owner = null;
        if (id.isEmpty() || id.equals("0")) {
            if (owners.length() >= 5) {
                throw new Refused("A company has five partners at most");
            }
            owner = new JSONObject().put("id", store.newId());
            owners.put(owner);
        } else {
            for (int i = 0; i < owners.length(); i++) {
                if (owners.getJSONObject(i).getString("id").equals(id)) {
                    owner = owners.getJSONObject(i);
                }
            }
            if (owner == null) {
                throw new Refused("Partner not found");
            }
        }
        owner.put("name", get(p, "name")).put("mobile_no", get(p, "mobile_no")).put("birth_date", get(p, "birth_date"));
        return new Message("Partner saved");
    }

    private static Object deletePartner(JSONObject company, JSONObject user, String id) throws Refused, JSONException {
        if (!owns(user, company)) {
            throw new Refused("This company is not yours");
        }
        JSONArray owners = company.getJSONArray("owners");
        for (int i = 0; i < owners.length(); i++) {
            if (owners.getJSONObject(i).getString("id").equals(id)) {
                owners.remove(i);
                return new Message("Partner deleted");
            }
        }
        throw new Refused("Partner not found");
    }

    private static Object updateVisiting(Store store, JSONObject company, Map<String, String> p) throws JSONException {
        for (String key : new String[]{"logo", "visiting1", "visiting2"}) {
            if (!get(p, key).isEmpty()) {
                company.put(key, store.savePicture(get(p, key)));
            }
        }
        return new Message("Photos updated");
    }

    // ---- pictures ----

    private static JSONArray pictures(JSONArray list) throws JSONException {
        JSONArray copy = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject picture = list.getJSONObject(i);
            copy.put(new JSONObject().put("id", picture.getString("id")).put("image_path", Store.url(picture.getString("image_path"))));
        }
        return copy;
    }

    private static Object products(Store store, String companyId) throws Refused, JSONException {
        return pictures(company(store, companyId).getJSONArray("products"));
    }

    private static void addPictures(Store store, JSONArray into, String images) throws JSONException {
        for (String image : images.split(",")) {
            if (!image.trim().isEmpty()) {
                into.put(new JSONObject().put("id", store.newId()).put("image_path", store.savePicture(image.trim())));
            }
        }
    }

    private static Object uploadProducts(Store store, JSONObject view, String images) throws Refused, JSONException {
        if (images.isEmpty()) {
            throw new Refused("No image");
        }
        addPictures(store, store.companies.get(view.getString("id")).getJSONArray("products"), images);
        return new Message("Images uploaded");
    }

    private static Object uploadEventPictures(Store store, JSONObject event, String images) throws Refused, JSONException {
        if (images.isEmpty()) {
            throw new Refused("No image");
        }
        addPictures(store, event.getJSONArray("gallery"), images);
        store.notifications.add(new JSONObject().put("kind", "photos").put("event_id", event.getString("id"))
                .put("id", event.getString("id")).put("text", "New photos of " + event.getString("name"))
                .put("updated_at", Store.now()));
        return new Message("Images uploaded");
    }

    private static Object deletePicture(Store store, JSONObject user, String id, String type) throws Refused, JSONException {
        List<JSONArray> places = new ArrayList<>();
        if (type.equals("e")) {
            if (!user.getString("role").equals("admin")) {
                throw new Refused("Only admins can do this");
            }
            for (JSONObject event : store.events.values()) {
                places.add(event.getJSONArray("gallery"));
            }
        } else {
            for (JSONObject company : store.companies.values()) {
                if (owns(user, company)) {
                    places.add(company.getJSONArray("products"));
                }
            }
        }
        for (JSONArray list : places) {
            for (int i = 0; i < list.length(); i++) {
                if (list.getJSONObject(i).getString("id").equals(id)) {
                    list.remove(i);
                    return new Message("Image deleted");
                }
            }
        }
        throw new Refused("Image not found");
    }

    // ---- notifications ----

    private static Object notifications(Store store, String since) throws JSONException {
        JSONObject data = new JSONObject().put("events", new JSONArray()).put("photos", new JSONArray()).put("other", new JSONArray());
        for (JSONObject notification : store.notifications) {
            if (notification.getString("updated_at").compareTo(since) > 0) {
                JSONObject row = new JSONObject(notification.toString());
                row.remove("kind");
                data.getJSONArray(notification.getString("kind")).put(row);
            }
        }
        return data;
    }

    private static Object sendNotification(Store store, JSONObject admin, Map<String, String> p) throws Refused, JSONException {
        if (get(p, "text").isEmpty()) {
            throw new Refused("Write something to send");
        }
        String image = get(p, "image").isEmpty() ? "" : store.savePicture(get(p, "image"));
        store.notifications.add(new JSONObject().put("kind", "other").put("user_id", admin.getString("id"))
                .put("id", store.newId()).put("text", get(p, "text")).put("image", image).put("updated_at", Store.now()));
        return new Message("Notification sent");
    }

    private static Object sendSms(Store store, String mobiles, String text) throws Refused, JSONException, IOException {
        if (text.isEmpty()) {
            throw new Refused("Write something to send");
        }
        List<String> to = new ArrayList<>();
        if (mobiles.isEmpty()) {
            for (JSONObject user : store.users.values()) {
                if (!user.getString("role").equals("visitor")) {
                    to.add(user.getString("mobile"));
                }
            }
        } else {
            for (String mobile : mobiles.split(",")) {
                if (!mobile.trim().isEmpty()) {
                    to.add(mobile.trim());
                }
            }
        }
        for (String mobile : to) {
            store.sms(mobile, text);
        }
        return new Message("done");
    }

    // ---- events ----

    private static final SimpleDateFormat WHEN = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private static String status(JSONObject event) throws JSONException {
        try {
            Date now = new Date();
            if (now.before(WHEN.parse(event.getString("start")))) {
                return "upcoming";
            }
            return now.after(WHEN.parse(event.getString("end"))) ? "past" : "current";
        } catch (ParseException e) {
            return "upcoming";
        }
    }

    private static Object allEvents(Store store, String since) throws JSONException {
        JSONArray list = new JSONArray();
        long known = since.matches("[0-9]+") ? Long.parseLong(since) : 0;
        if (known < store.eventsVersion) {
            for (JSONObject event : store.events.values()) {
                list.put(new JSONObject().put("id", event.getString("id")).put("name", event.getString("name"))
                        .put("status", status(event)).put("event_date", event.getString("start").substring(0, 10)));
            }
        }
        return new JSONObject().put("events", list).put("max_date", String.valueOf(store.eventsVersion));
    }

    private static Object oneEvent(Store store, JSONObject event, String userId) throws JSONException {
        String[] start = event.getString("start").split(" ");
        String[] end = event.getString("end").split(" ");
        JSONArray attendees = event.getJSONArray("attendees");
        return new JSONObject().put("id", event.getString("id")).put("name", event.getString("name"))
                .put("place", event.getString("place")).put("details", event.getString("details"))
                .put("event_date", start[0]).put("event_time", start[1]).put("end_date", end[0]).put("end_time", end[1])
                .put("images", Store.url(event.getString("image"))).put("attendees", String.valueOf(attendees.length()))
                .put("attending", contains(attendees, userId) ? "1" : "0").put("gallery", pictures(event.getJSONArray("gallery")));
    }

    private static Object attend(JSONObject user, JSONObject event) throws JSONException {
        JSONArray attendees = event.getJSONArray("attendees");
        for (int i = 0; i < attendees.length(); i++) {
            if (attendees.getString(i).equals(user.getString("id"))) {
                attendees.remove(i);
                return new Message("You are not attending " + event.getString("name"));
            }
        }
        attendees.put(user.getString("id"));
        return new Message("You are attending " + event.getString("name"));
    }

    private static JSONArray attendees(Store store, JSONObject event) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray ids = event.getJSONArray("attendees");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject user = store.users.get(ids.getString(i));
            if (user != null) {
                list.put(new JSONObject().put("name", user.getString("name")).put("mobile_no", user.getString("mobile")));
            }
        }
        return list;
    }

    private static String mobiles(JSONArray attendees) throws JSONException {
        List<String> mobiles = new ArrayList<>();
        for (int i = 0; i < attendees.length(); i++) {
            mobiles.add(attendees.getJSONObject(i).getString("mobile_no"));
        }
        return join(mobiles);
    }

    private static Object updateEvent(Store store, JSONObject admin, Map<String, String> p) throws Refused, JSONException {
        String start = get(p, "start_date_time");
        if (get(p, "name").isEmpty() || get(p, "place").isEmpty() || !start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}")) {
            throw new Refused("Title, venue, date and time are needed");
        }
        String end = get(p, "end_date_time").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}") ? get(p, "end_date_time") : start;
        JSONObject event;
        boolean added = get(p, "event_id").equals("0") || get(p, "event_id").isEmpty();
        if (added) {
            String id = store.newId();
            event = new JSONObject().put("id", id).put("image", "").put("attendees", new JSONArray()).put("gallery", new JSONArray());
            store.events.put(id, event);
        } else {
            event = event(store, p);
        }
        event.put("name", get(p, "name")).put("place", get(p, "place")).put("details", get(p, "detail"))
                .put("start", start).put("end", end);
        if (!get(p, "img").isEmpty()) {
            event.put("image", store.savePicture(get(p, "img")));
        }
        store.touchEvents();
        store.notifications.add(new JSONObject().put("kind", "events").put("user_id", admin.getString("id"))
                .put("id", event.getString("id")).put("text", (added ? "New event: " : "Event updated: ") + event.getString("name"))
                .put("updated_at", Store.now()));
        return new Message(added ? "Event added" : "Event updated");
    }
}
