// Stand-in for the app's servers: the functions the connectors call, computed from the data and kept in memory.
package com.Renrivo.backend;

import java.io.File;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class BackendFunctions {

    private final JSONObject m_data;
    private final Map<String, byte[]> m_uploads = new HashMap<>();

    BackendFunctions(JSONObject _data) {
        m_data = _data;
    }

    JSONObject data() {
        return m_data;
    }

    /** Answers a posted function of the service at _base (path up to the function); null if the service has no such function. */
    synchronized JSONObject call(String _host, String _base, String _function, JSONObject _req) throws JSONException {
        BackendServer.array(m_data, "Requests").put(new JSONObject().put("Host", _host).put("Function", _function).put("Request", _req));
        JSONObject person = personOfRequest(_req);
        switch (_base) {
        case "/SlitteFBapp/Misc/":
        case "/qa/Chaynsapp/Misc/":
            return slitte(_function, _req, person);
        case "/BarForceWCF/BarForceService.svc/":
        case "/BarForceWCFtest/BarForceService.svc/":
        case "/Service/OrderService.svc/":
        case "/Partner/Service/OrderService.svc/":
            return payBit(_function, _req, person);
        case "/":
            return "accounts.service.example".equals(_host) ? account(_function, _req) : null;
        case "/api/AccountData/":
        case "/qa/api/AccountData/":
            return accountData(_function, _req);
        default:
            return null;
        }
    }

    // ------------------------------------------------------------------ app service (SLITTE)

    private JSONObject slitte(String _function, JSONObject _req, JSONObject _person) throws JSONException {
        switch (_function) {
        case "GetSlitteDataAll":
        case "GetSlitteDataTabs":
        case "GetSlitteDataTicker":
        case "GetSlitteDataAlbum":
        case "GetSlitteDataArticles":
            return slitteData(_function.substring(13), _req, _person);
        case "PushRegistration": {
            String strId = _req.optString("RegistrationID");
            if (strId.isEmpty()) {
                return error(1, "Keine Registrierungs-ID.");
            }
            BackendServer.array(m_data, "PushRegistrations").put(new JSONObject().put("RegistrationID", strId)
                    .put("PushSettings", _req.opt("PushSettings")).put("PersonID", _person == null ? null : _person.opt("PersonID")));
            return ok();
        }
        case "TestPush":
            if (find(BackendServer.array(m_data, "PushRegistrations"), "RegistrationID", _req.optString("RegistrationID")) == null) {
                return error(1, "Dieses Gerät ist nicht für Push registriert.");
            }
            BackendServer.array(m_data, "TestPushes").put(_req.optString("RegistrationID"));
            return ok();
        case "VersionCheck":
            return ok(m_data.getJSONObject("Version"));
        case "CheckInUser": {
            if (_person == null) {
                return error(3, "Bitte melde dich an.");
            }
            JSONObject card = find(m_data.getJSONArray("Cards"), "PersonID", _person.getString("PersonID"));
            if (card == null) {
                return ok();
            }
            card.put("Active", true);
            return new JSONObject().put("StatusCode", 8).put("StatusMessage", String.format("Hallo %s, dein Guthaben beträgt %s.",
                    _person.optString("FirstName"), euro(_person.optInt("Balance"))));
        }
        case "CheckCardForUser": {
            JSONObject card = find(m_data.getJSONArray("Cards"), "RFID", _req.optString("RFID"));
            if (_person == null) {
                return error(3, "Bitte melde dich an, um deine Karte zu prüfen.");
            } else if (card == null) {
                return error(7, "Diese Karte ist hier nicht bekannt.");
            } else if (card.optBoolean("Expired")) {
                return error(7, "Diese Karte ist abgelaufen.");
            } else if (card.has("URL")) {
                return error(6, card.getString("URL"));
            } else if (card.isNull("PersonID")) {
                return error(4, "Diese Karte ist noch keinem Konto zugeordnet. Möchtest du sie deinem Konto zuordnen?");
            } else if (card.getString("PersonID").equals(_person.getString("PersonID"))) {
                return error(2, "Diese Karte ist deinem Konto zugeordnet. Guthaben: " + euro(_person.optInt("Balance")));
            }
            return error(5, "Diese Karte ist einem anderen Konto zugeordnet. Möchtest du sie deinem Konto zuordnen?");
        }
        case "SetPersonRFID": {
            JSONObject target = _req.isNull("CardPersonID") ? _person : find(m_data.getJSONArray("Persons"), "PersonID", _req.getString("CardPersonID"));
            JSONObject card = find(m_data.getJSONArray("Cards"), "RFID", _req.optString("RFID"));
            String strText;
            if (target == null) {
                strText = "Kein Konto gefunden.";
            } else if (!_req.isNull("Password") && !_req.getString("Password").equals(target.optString("Password"))) {
                strText = "Das Passwort ist falsch.";
            } else if (card == null || card.optBoolean("Expired")) {
                strText = "Diese Karte kann nicht zugeordnet werden.";
            } else {
                card.put("PersonID", target.getString("PersonID"));
                return ok().put("StatusText", "Die Karte wurde deinem Konto zugeordnet.");
            }
            return error(1, strText).put("StatusText", strText);
        }
        case "IsUserStaff": {
            JSONObject person = find(m_data.getJSONArray("Persons"), "PersonID", _req.optString("ID"));
            if (person == null) {
                person = find(m_data.getJSONArray("Persons"), "FacebookUserID", _req.optString("ID"));
            }
            return ok().put("IsStaff", person != null && person.optBoolean("Staff"));
        }
        case "CheckStaffLogin": {
            JSONObject person = findIgnoreCase(m_data.getJSONArray("Persons"), "UserName", _req.optString("UserName"));
            return ok().put("IsStaff", person != null && person.optBoolean("Staff") && person.optString("Password").equals(_req.optString("Password")));
        }
        case "DeleteTickerEntry": {
            JSONArray news = m_data.getJSONArray("News");
            for (int i = 0; i < news.length(); i++) {
                JSONObject item = news.getJSONObject(i);
                if (item.getLong("ID") == _req.optLong("NewsID", -1) && visible(item, _req, _person)) {
                    news.remove(i);
                    return ok();
                }
            }
            return error(1, "Dieser Eintrag existiert nicht.");
        }
        case "GetRSSItems": {
            JSONArray items = m_data.getJSONObject("RSS").optJSONArray(String.valueOf(_req.optInt("TappID")));
            return items == null ? error(1, "Kein RSS-Feed für diese Tapp.") : ok().put("Items", items);
        }
        case "UploadImage": {
            byte[] image;
            try {
                image = Base64.getDecoder().decode(_req.optString("Image"));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length < 4 || (image[0] & 0xff) != 0xff || (image[1] & 0xff) != 0xd8) {
                return error(1, "Kein JPEG-Bild.");
            }
            String strName = "upload/" + (m_uploads.size() + 1) + ".jpg";
            m_uploads.put(strName, image);
            return ok().put("URL", "https://app.service.example/images/" + strName);
        }
        default:
            return null;
        }
    }

    private JSONObject slitteData(String _type, JSONObject _req, JSONObject _person) throws JSONException {
        boolean bAll = "All".equals(_type);
        JSONObject answer = ok();
        if (bAll || "Tabs".equals(_type)) {
            JSONObject settings = new JSONObject(m_data.getJSONObject("Settings").toString());
            JSONArray groups = new JSONArray();
            JSONArray personGroups = _person == null ? new JSONArray() : _person.optJSONArray("UACGroupIDs");
            for (int i = 0; personGroups != null && i < personGroups.length(); i++) {
                JSONObject group = find(m_data.getJSONArray("UACGroups"), "GroupID", personGroups.get(i));
                if (group != null) {
                    groups.put(group);
                }
            }
            settings.put("UACGroups", new JSONObject().put("Items", groups));
            long lSince = _req.optLong("TimeStamp");
            long lNewest = lSince;
            JSONArray tabs = new JSONArray();
            JSONArray allTabs = m_data.getJSONArray("Tabs");
            for (int i = 0; i < allTabs.length(); i++) {
                long lStamp = allTabs.getJSONObject(i).getLong("TimeStamp");
                if (lStamp > lSince) {
                    tabs.put(allTabs.get(i));
                    lNewest = Math.max(lNewest, lStamp);
                }
            }
            answer.put("Settings", settings).put("Tabs", tabs).put("TimeStamp", lNewest);
        }
        if (bAll) {
            for (String strKey : new String[] { "LocationData", "Location", "TerminalProfileData", "ActionbarLogo", "Beacons", "SlittePro" }) {
                answer.put(strKey, m_data.get(strKey));
            }
            answer.put("Version", m_data.get("Version"));
            if (!_req.optString("RegistrationID").isEmpty()) {
                slitte("PushRegistration", _req, _person);
            }
        }
        if (bAll || "Ticker".equals(_type)) {
            JSONArray news = new JSONArray();
            JSONArray allNews = m_data.getJSONArray("News");
            for (int i = 0; i < allNews.length(); i++) {
                if (visible(allNews.getJSONObject(i), _req, _person)) {
                    news.put(allNews.get(i));
                }
            }
            answer.put("News", news).put("Banners", m_data.get("Banners"));
        }
        if (bAll || "Album".equals(_type)) {
            answer.put("Albums", m_data.get("Albums"));
        }
        if (bAll || "Articles".equals(_type)) {
            answer.put("Articles", m_data.get("Articles"));
        }
        return answer;
    }

    /** Who sent the request: "P:" + the person's id, else (no login, no card) "D:" + the device's UID. */
    private static String owner(JSONObject _req, JSONObject _person) throws JSONException {
        if (_person != null) {
            return "P:" + _person.getString("PersonID");
        }
        JSONObject device = _req.optJSONObject("DeviceData");
        return "D:" + (device == null ? "" : device.optString("UID"));
    }

    /** News without owner are for everybody; a person's or device's own news only for them. */
    private static boolean visible(JSONObject _news, JSONObject _req, JSONObject _person) throws JSONException {
        if (!_news.isNull("PersonID")) {
            return _person != null && _news.getString("PersonID").equals(_person.getString("PersonID"));
        }
        return _news.isNull("Owner") || _news.getString("Owner").equals(owner(_req, _person));
    }

    // ------------------------------------------------------------------ cards, accounts, orders (BarForce, order partner)

    private JSONObject payBit(String _function, JSONObject _req, JSONObject _person) throws JSONException {
        JSONArray persons = m_data.getJSONArray("Persons");
        switch (_function) {
        case "GetPersonData": {
            JSONObject card;
            if (_req.has("RFID")) {
                card = find(m_data.getJSONArray("Cards"), "RFID", _req.getString("RFID"));
            } else {
                JSONObject person = _req.has("CardPersonID") ? find(persons, "PersonID", _req.getString("CardPersonID")) : _person;
                if (person == null || (_req.optInt("TAN") > 0 && _req.getInt("TAN") != person.optInt("TAN"))) {
                    return error(1, "Kein Konto zu diesem Code.");
                }
                card = find(m_data.getJSONArray("Cards"), "PersonID", person.getString("PersonID"));
            }
            if (card == null || card.isNull("PersonID")) {
                return error(1, "Zu dieser Karte gibt es kein Konto.");
            } else if (card.optBoolean("Expired")) {
                return error(2, "Diese Karte ist abgelaufen.");
            }
            return ok().put("PersonData", personData(card));
        }
        case "AccountBooking": {
            JSONObject person = find(persons, "PersonID", _req.optString("CardPersonID"));
            int iAmount = _req.optInt("Amount");
            if (person == null) {
                return error(1, "Kein Konto gefunden.");
            } else if (iAmount == 0 || person.optInt("Balance") + iAmount < 0) {
                return error(2, "Dieser Betrag kann nicht gebucht werden.");
            }
            book(person, iAmount, iAmount < 0 ? "Auszahlung" : "Aufladung", false);
            return ok().put("StatusMessage", String.format("%s %s gebucht. Neues Guthaben: %s", iAmount < 0 ? "Auszahlung" : "Aufladung",
                    euro(Math.abs(iAmount)), euro(person.getInt("Balance"))));
        }
        case "GetBookings": {
            JSONObject person = find(persons, "PersonID", _req.optString("CardPersonID"));
            return person == null ? error(1, "Kein Konto gefunden.") : ok().put("Bookings", BackendServer.array(person, "Bookings"));
        }
        case "GetUnpaidArticles": {
            JSONArray open = new JSONArray();
            for (int i = 0; i < persons.length(); i++) {
                JSONArray bookings = BackendServer.array(persons.getJSONObject(i), "Bookings");
                for (int j = 0; j < bookings.length(); j++) {
                    if (bookings.getJSONObject(j).optBoolean("Open")) {
                        open.put(bookings.get(j));
                    }
                }
            }
            return ok().put("Bookings", open);
        }
        case "GetActiveCards": {
            JSONArray active = new JSONArray();
            JSONArray cards = m_data.getJSONArray("Cards");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (card.optBoolean("Active") && !card.isNull("PersonID") && !card.optBoolean("Expired")) {
                    active.put(personData(card));
                }
            }
            return ok().put("Cards", active);
        }
        case "CheckOpenOrders":
            return ok().put("HasOpenOrders", openOrderOf(owner(_req, _person)) != null);
        case "SendOrder":
            return sendOrder(_req.getJSONObject("Order"), _person == null ? find(persons, "PersonID", _req.opt("PersonID")) : _person, _req);
        case "TKWYSetDeliveryAddress":
            return deliverable(_req.optJSONObject("Address")) ? ok() : error(1, "Diese Adresse liegt nicht im Liefergebiet.");
        case "TKWYAddPickUpTimes": {
            boolean bDelivery = _req.optInt("DeliverServiceType") == 2;
            if (bDelivery && !deliverable(_req.optJSONObject("Address"))) {
                return error(1, "Diese Adresse liegt nicht im Liefergebiet.");
            }
            JSONObject reservation = _req.isNull("TKWYOrderID") ? null : find(BackendServer.array(m_data, "Reservations"), "OrderID", _req.get("TKWYOrderID"));
            if (reservation == null) {
                reservation = new JSONObject().put("OrderID", nextId("Reservations", "OrderID")).put("BlockTime", m_data.getJSONObject("Ordering").getInt("BlockTime"));
                BackendServer.array(m_data, "Reservations").put(reservation);
            }
            JSONArray times = new JSONArray();
            long lSlot = m_data.getJSONObject("Ordering").getLong(bDelivery ? "DeliveryMinutes" : "PickupMinutes") * 60;
            long lStart = (System.currentTimeMillis() / 1000 + lSlot + 899) / 900 * 900;
            for (int i = 0; i < 4; i++) {
                long lTime = lStart + i * 900L;
                times.put(new JSONObject().put("Time", lTime).put("Text", String.format(Locale.GERMANY, "%tH:%<tM Uhr", lTime * 1000)));
            }
            return ok().put("TKWYData", reservation).put("Times", times).put("AddressValid", true);
        }
        case "TKWYGetPlaces":
            return ok().put("Places", m_data.getJSONObject("Ordering").getJSONArray("Places"));
        case "TKWYCancelOrder": {
            JSONArray reservations = BackendServer.array(m_data, "Reservations");
            for (int i = 0; i < reservations.length(); i++) {
                if (reservations.getJSONObject(i).get("OrderID").toString().equals(_req.opt("TKWYOrderID") + "")) {
                    reservations.remove(i);
                    return ok();
                }
            }
            return error(1, "Keine Reservierung gefunden.");
        }
        case "TKWYCancelOrderFromTicker": {
            JSONObject order = find(BackendServer.array(m_data, "Orders"), "OrderID", _req.optLong("OrderID"));
            JSONObject person = _person == null ? find(persons, "PersonID", _req.opt("PersonID")) : _person;
            if (order == null || !order.getString("Owner").equals(owner(_req, person)) || !"open".equals(order.getString("Status"))) {
                return error(1, "Diese Bestellung kann nicht storniert werden.");
            }
            order.put("Status", "canceled");
            if (person != null) {
                find(BackendServer.array(person, "Bookings"), "OrderID", order.getLong("OrderID")).put("Open", false).put("Canceled", true);
                if (order.optBoolean("Paid")) {
                    book(person, order.getInt("Total"), "Storno Bestellung " + order.getInt("OrderNo"), false);
                }
            }
            JSONArray news = m_data.getJSONArray("News");
            for (int i = news.length() - 1; i >= 0; i--) {
                if (news.getJSONObject(i).optLong("OrderID") == order.getLong("OrderID")) {
                    news.remove(i);
                }
            }
            return ok().put("StatusMessage", "Die Bestellung " + order.getInt("OrderNo") + " wurde storniert.");
        }
        default:
            return null;
        }
    }

    /** Checks the order against the articles, stores it and makes it the owner's booking and ticker order item. */
    private JSONObject sendOrder(JSONObject _order, JSONObject _person, JSONObject _req) throws JSONException {
        JSONArray lines = _order.optJSONArray("Articles");
        if (lines == null || lines.length() == 0) {
            return error(1, "Der Warenkorb ist leer.");
        }
        JSONObject articles = m_data.getJSONObject("Articles");
        int iTotal = 0;
        StringBuilder sbText = new StringBuilder();
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject article = find(articles.getJSONArray("Articles"), "ID", line.opt("ArticleID"));
            if (article == null) {
                return error(2, "Ein Artikel im Warenkorb ist nicht mehr erhältlich.");
            }
            iTotal += article.getInt("Price");
            sbText.append(sbText.length() > 0 ? ", " : "").append(article.getString("Name"));
            JSONArray options = line.optJSONArray("Options");
            for (int j = 0; options != null && j < options.length(); j++) {
                JSONObject option = option(article, options.get(j));
                if (option == null) {
                    return error(2, "Eine Artikeloption ist nicht mehr erhältlich.");
                }
                iTotal += option.optInt("Price");
            }
        }
        boolean bDelivery = _order.optInt("DeliverServiceType") == 2;
        if (bDelivery && !deliverable(_order.optJSONObject("Address"))) {
            return error(3, "Diese Adresse liegt nicht im Liefergebiet.");
        }
        boolean bPrePaid = m_data.getJSONObject("Settings").optInt("PrePaid") == 1;
        if (bPrePaid && _person == null) {
            return error(4, "Bitte melde dich an, um zu bestellen.");
        } else if (bPrePaid && _person.optInt("Balance") < iTotal) {
            return error(5, "Dein Guthaben reicht für diese Bestellung nicht aus.");
        }
        if (!_order.isNull("TKWYOrderID")) {
            payBit("TKWYCancelOrder", new JSONObject().put("TKWYOrderID", _order.get("TKWYOrderID")), _person);
        }
        long lOrderId = nextId("Orders", "OrderID");
        int iOrderNo = 100 + BackendServer.array(m_data, "Orders").length() + 1;
        long lNow = System.currentTimeMillis() / 1000;
        JSONObject time = _order.optJSONObject("Time");
        BackendServer.array(m_data, "Orders").put(new JSONObject(_order.toString()).put("OrderID", lOrderId).put("OrderNo", iOrderNo)
                .put("Owner", owner(_req, _person)).put("Total", iTotal).put("Status", "open").put("Paid", bPrePaid).put("CreationTime", lNow));
        if (_person != null) {
            book(_person, -iTotal, "Bestellung " + iOrderNo + ": " + sbText, !bPrePaid).put("OrderID", lOrderId);
        }
        m_data.getJSONArray("News").put(new JSONObject().put("ID", nextId("News", "ID")).put("Type", 10).put("Owner", owner(_req, _person))
                .put("Name", "Bestellung " + iOrderNo).put("Message", sbText + " – " + euro(iTotal)).put("OrderNo", iOrderNo)
                .put("OrderID", lOrderId).put("PickupTime", time == null ? null : time.optString("Text", null)).put("CreationTime", lNow)
                .put("ExpirationTime", time != null && time.optLong("Time") > lNow ? time.optLong("Time") : lNow + 7200));
        return ok().put("OrderID", lOrderId).put("OrderNo", iOrderNo).put("StatusMessage", "Deine Bestellung " + iOrderNo + " wurde gesendet.");
    }

    private static JSONObject option(JSONObject _article, Object _optionId) throws JSONException {
        JSONArray groups = _article.optJSONArray("OptionGroups");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject option = find(groups.getJSONObject(i).getJSONArray("Options"), "ID", _optionId);
            if (option != null) {
                return option;
            }
        }
        return null;
    }

    private JSONObject openOrderOf(String _owner) throws JSONException {
        JSONArray orders = BackendServer.array(m_data, "Orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject order = orders.getJSONObject(i);
            if ("open".equals(order.getString("Status")) && order.getString("Owner").equals(_owner)) {
                return order;
            }
        }
        return null;
    }

    private boolean deliverable(JSONObject _address) throws JSONException {
        if (_address == null || _address.optString("Address").trim().isEmpty() || _address.optString("City").trim().isEmpty()) {
            return false;
        }
        JSONArray zips = m_data.getJSONObject("Ordering").getJSONArray("DeliveryZipCodes");
        for (int i = 0; i < zips.length(); i++) {
            if (zips.getString(i).equals(_address.optString("ZipCode").trim())) {
                return true;
            }
        }
        return false;
    }

    private JSONObject personData(JSONObject _card) throws JSONException {
        JSONObject person = find(m_data.getJSONArray("Persons"), "PersonID", _card.getString("PersonID"));
        int iBalance = person.optInt("Balance");
        return new JSONObject().put("PersonID", person.getString("PersonID")).put("RFID", _card.getString("RFID"))
                .put("CardType", _card.optString("CardType", "DEBIT")).put("Name", person.optString("FirstName") + " " + person.optString("LastName"))
                .put("AccountBalance", iBalance).put("AmountAvailable", iBalance + person.optInt("Credit"));
    }

    /** Books on the person's account; an open booking (an unpaid order) leaves the balance as it is. */
    private JSONObject book(JSONObject _person, int _iAmount, String _text, boolean _bOpen) throws JSONException {
        if (!_bOpen) {
            _person.put("Balance", _person.optInt("Balance") + _iAmount);
        }
        JSONObject booking = new JSONObject().put("BookingID", nextId("Bookings", "BookingID")).put("PersonID", _person.getString("PersonID"))
                .put("Time", System.currentTimeMillis() / 1000).put("Amount", _iAmount).put("Text", _text).put("Open", _bOpen);
        BackendServer.array(_person, "Bookings").put(booking);
        return booking;
    }

    // ------------------------------------------------------------------ accounts (web tokens)

    private JSONObject account(String _function, JSONObject _req) throws JSONException {
        JSONArray persons = m_data.getJSONArray("Persons");
        JSONObject tokens = m_data.getJSONObject("WebTokens");
        JSONObject person;
        switch (_function) {
        case "Login":
            person = findIgnoreCase(persons, "UserName", _req.optString("UserName"));
            if (person == null || !person.optString("Password").equals(_req.optString("Password"))) {
                return error(1, "Benutzername oder Passwort ist falsch.");
            }
            break;
        case "FacebookLogin":
            person = find(persons, "FacebookAccessToken", _req.optString("FacebookAccessToken"));
            if (person == null) {
                return error(1, "Dieses Facebook-Konto ist nicht bekannt.");
            }
            break;
        case "RenewToken":
            person = tokens.has(_req.optString("WebToken")) ? find(persons, "PersonID", tokens.getString(_req.getString("WebToken"))) : null;
            if (person == null) {
                return error(2, "Die Anmeldung ist abgelaufen.");
            }
            return ok().put("WebToken", _req.getString("WebToken")).put("WebTokenData", webTokenData(person));
        case "Logout":
            return tokens.remove(_req.optString("WebToken")) == null ? error(2, "Unbekanntes Token.") : ok();
        default:
            return null;
        }
        String strToken = UUID.randomUUID().toString().replace("-", "");
        tokens.put(strToken, person.getString("PersonID"));
        return ok().put("WebToken", strToken).put("WebTokenData", webTokenData(person));
    }

    private static JSONObject webTokenData(JSONObject _person) throws JSONException {
        JSONObject data = new JSONObject();
        for (String strKey : new String[] { "FirstName", "LastName", "FacebookUserID", "TobitUserID", "PersonID" }) {
            data.put(strKey, _person.opt(strKey));
        }
        return data.put("Name", _person.optString("FirstName") + " " + _person.optString("LastName"));
    }

    // ------------------------------------------------------------------ account data (AccountNet)

    private JSONObject accountData(String _function, JSONObject _req) throws JSONException {
        JSONObject tokens = m_data.getJSONObject("WebTokens");
        JSONObject person = tokens.has(_req.optString("WebToken")) ? find(m_data.getJSONArray("Persons"), "PersonID", tokens.getString(_req.getString("WebToken"))) : null;
        if (person != null && !_req.isNull("LocationPersonID")) {
            person = person.optBoolean("Staff") ? find(m_data.getJSONArray("Persons"), "PersonID", _req.getString("LocationPersonID")) : null;
        }
        if (person == null) {
            return new JSONObject().put("StatusCode", new JSONObject().put("Code", 1).put("Message", "Nicht angemeldet."));
        }
        JSONObject answer = new JSONObject().put("StatusCode", new JSONObject().put("Code", 0));
        if ("Get".equals(_function)) {
            return answer.put("Data", new JSONObject().put("PersonID", person.getString("PersonID"))
                    .put("AvailableAmount", person.optInt("Balance") + person.optInt("Credit"))
                    .put("PayByAppUsed", person.optBoolean("PayByAppUsed")));
        } else if ("Bookings".equals(_function)) {
            JSONArray bookings = BackendServer.array(person, "Bookings");
            JSONArray last = new JSONArray();
            int iCount = _req.optInt("Count", bookings.length());
            for (int i = bookings.length() - 1; i >= 0 && last.length() < iCount; i--) {
                last.put(bookings.get(i));
            }
            return answer.put("Data", last);
        }
        return null;
    }

    /** The account page of the person behind the web token (name, balance, last bookings); null for an unknown token. */
    synchronized String accountDataPage(String _webToken) throws JSONException {
        JSONObject tokens = m_data.getJSONObject("WebTokens");
        JSONObject person = _webToken != null && tokens.has(_webToken) ? find(m_data.getJSONArray("Persons"), "PersonID", tokens.getString(_webToken)) : null;
        if (person == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(person.optString("FirstName") + " " + person.optString("LastName") + "<br>Guthaben: "
                + euro(person.optInt("Balance") + person.optInt("Credit")) + "<ul>");
        JSONArray bookings = BackendServer.array(person, "Bookings");
        for (int i = bookings.length() - 1; i >= Math.max(0, bookings.length() - 10); i--) {
            sb.append("<li>").append(bookings.getJSONObject(i).optString("Text")).append(": ").append(euro(bookings.getJSONObject(i).optInt("Amount"))).append("</li>");
        }
        return html("Mein Konto", sb.append("</ul>").toString());
    }

    // ------------------------------------------------------------------ pages and files

    synchronized String page(String _host, String _path, Map<String, String> _query, String _body) throws JSONException {
        String strName = m_data.getJSONObject("LocationData").optString("Name");
        if ("infotab.example".equals(_host) && _path.equals("/slitte/InfoTab.aspx")) {
            if (!m_data.getString("SiteID").equals(_query.get("SiteID"))) {
                return null;
            }
            return html("Info", strName + "<br>" + m_data.getJSONObject("Info").getString("Address") + "<br>" + m_data.getJSONObject("Info").getString("Text"));
        } else if ("docs.google.com".equals(_host) && _path.equals("/gview")) {
            // The Google Docs viewer at docs.google.com/gview shows the document that its url
            // parameter names. This stub does not fetch or render that document: it returns only a
            // small page holding a link to the same url, and it builds that page even when the url
            // parameter is absent.
            return html("Dokument", "<a href=\"" + _query.get("url") + "\">" + _query.get("url") + "</a>");
        } else if (_path.endsWith("AccountBooking.aspx")) {
            return html("Kontobuchung", "Buchungen deines Kontos bei " + strName + ".");
        } else if (_path.endsWith("Ueberweisung.aspx")) {
            return html("Überweisung", "Überweise Guthaben auf dein Konto bei " + strName + ".");
        } else if (_path.endsWith("AndroidPushUpdate.aspx")) {
            return html("Push", "OK");
        }
        JSONObject page = m_data.getJSONObject("Pages").optJSONObject(_path);
        if (page != null && "app.service.example".equals(_host)) {
            return html(page.getString("Title"), page.getString("Text"));
        }
        JSONArray tabs = m_data.getJSONArray("Tabs");
        for (int i = 0; i < tabs.length(); i++) {
            JSONObject tab = tabs.getJSONObject(i);
            String strUrl = tab.optString("URL");
            if (strUrl.replaceFirst("^https?://", "").split("[?#]")[0].equals(_host + _path)) {
                return html(tab.optString("Text"), tab.optString("HintText", tab.optString("Text")));
            }
        }
        return null;
    }

    private static String html(String _title, String _body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + _title + "</title></head><body><h1>" + _title + "</h1><p>"
                + _body + "</p></body></html>";
    }

    /** An uploaded or a stored image; "<name>_w<width>.<ext>", as the app asks for a width, is the stored image as it is. */
    synchronized byte[] image(String _name) throws java.io.IOException {
        if (m_uploads.containsKey(_name)) {
            return m_uploads.get(_name);
        }
        File file = new File(new File(BackendServer.DIR, "images"), _name.replaceFirst("_w\\d+(\\.\\w+)$", "$1"));
        return !_name.contains("..") && file.isFile() ? java.nio.file.Files.readAllBytes(file.toPath()) : null;
    }

    /** The update for this site: a package of Version.ApkSize bytes named "<site id>.apk". */
    synchronized byte[] apk(String _name) throws JSONException {
        if (!_name.equals(m_data.getString("SiteID") + ".apk")) {
            return null;
        }
        byte[] apk = new byte[m_data.getJSONObject("Version").getInt("ApkSize")];
        apk[0] = 'P';
        apk[1] = 'K';
        return apk;
    }

    /** Reverse geocoding: the data's nearest address within 500 m of "lat,lng". */
    synchronized JSONObject geocode(String _latLng) throws JSONException {
        JSONArray results = new JSONArray();
        String[] parts = _latLng == null ? new String[0] : _latLng.split(",");
        if (parts.length == 2) {
            double lat = Double.parseDouble(parts[0]);
            double lng = Double.parseDouble(parts[1]);
            JSONObject best = null;
            double dBest = 500;
            JSONArray addresses = m_data.getJSONArray("Addresses");
            for (int i = 0; i < addresses.length(); i++) {
                JSONObject address = addresses.getJSONObject(i);
                double dLat = Math.toRadians(address.getDouble("Latitude") - lat);
                double dLng = Math.toRadians(address.getDouble("Longitude") - lng) * Math.cos(Math.toRadians(lat));
                double d = 6371000 * Math.sqrt(dLat * dLat + dLng * dLng);
                if (d < dBest) {
                    dBest = d;
                    best = address;
                }
            }
            // For reverse geocoding, Google's Geocoding API can return several results, and each
            // one carries address_components, geometry, place_id and types besides
            // formatted_address. This stub returns at most one result. That result holds only
            // formatted_address, built from the nearest address in the data, and a point with no
            // address within 500 m gives ZERO_RESULTS.
            if (best != null) {
                results.put(new JSONObject().put("formatted_address",
                        best.getString("Address") + ", " + best.getString("ZipCode") + " " + best.getString("City") + ", Deutschland"));
            }
        }
        return new JSONObject().put("results", results).put("status", results.length() > 0 ? "OK" : "ZERO_RESULTS");
    }

    // ------------------------------------------------------------------ helpers

    private JSONObject personOfRequest(JSONObject _req) throws JSONException {
        JSONArray persons = m_data.getJSONArray("Persons");
        String strToken = _req.optString("WebToken");
        if (!strToken.isEmpty() && m_data.getJSONObject("WebTokens").has(strToken)) {
            return find(persons, "PersonID", m_data.getJSONObject("WebTokens").getString(strToken));
        }
        return _req.optString("FBAccessToken").isEmpty() ? null : find(persons, "FacebookAccessToken", _req.getString("FBAccessToken"));
    }

    static JSONObject find(JSONArray _array, String _key, Object _value) throws JSONException {
        for (int i = 0; _value != null && i < _array.length(); i++) {
            JSONObject item = _array.getJSONObject(i);
            if (!item.isNull(_key) && item.get(_key).toString().equals(_value.toString())) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject findIgnoreCase(JSONArray _array, String _key, String _value) throws JSONException {
        for (int i = 0; i < _array.length(); i++) {
            if (_array.getJSONObject(i).optString(_key).equalsIgnoreCase(_value) && !_value.isEmpty()) {
                return _array.getJSONObject(i);
            }
        }
        return null;
    }

    /** A new id above every id of _list's items under _key (counter kept in the data). */
    private long nextId(String _list, String _key) throws JSONException {
        long lMax = m_data.optLong("Last" + _key, 1000);
        JSONArray items = BackendServer.array(m_data, _list);
        for (int i = 0; i < items.length(); i++) {
            lMax = Math.max(lMax, items.getJSONObject(i).optLong(_key));
        }
        m_data.put("Last" + _key, lMax + 1);
        return lMax + 1;
    }

    static String euro(int _cents) {
        return String.format(Locale.GERMANY, "%.2f €", _cents / 100.0);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("StatusCode", 0).put("StatusMessage", "");
    }

    private static JSONObject ok(JSONObject _content) throws JSONException {
        return new JSONObject(_content.toString()).put("StatusCode", 0).put("StatusMessage", "");
    }

    private static JSONObject error(int _code, String _message) throws JSONException {
        return new JSONObject().put("StatusCode", _code).put("StatusMessage", _message);
    }
}
