/*
 * Wraps a remote XML service for deals, cities, accounts, vouchers, friends and notifications.
 * Each public method reads named values from a Parameters map, builds either a slash-separated GET
 * path or an XML POST body, sends it, and hands the response text to the fromXml parser of the
 * matching model class. The constructor reads the server host from preferences, registers
 * protocol, host and uri with SystemConfig, and keeps the resulting base URL and one HTTP client
 * with a connect timeout. Every GET goes through that shared client, while each POST builds and
 * shuts down its own. Most transport and HTTP failures start ErrorActivity and hand null to the
 * caller, but the notification path returns null silently.
 */
package it.seat.fe.mobile.glamoodroid.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import it.seat.fe.mobile.glamoodroid.ErrorActivity;
import it.seat.fe.mobile.glamoodroid.GlamooApplication;
import it.seat.fe.mobile.glamoodroid.model.City;
import it.seat.fe.mobile.glamoodroid.model.CityList;
import it.seat.fe.mobile.glamoodroid.model.CouponIphone;
import it.seat.fe.mobile.glamoodroid.model.DealDetail;
import it.seat.fe.mobile.glamoodroid.model.DealsList;
import it.seat.fe.mobile.glamoodroid.model.FriendList;
import it.seat.fe.mobile.glamoodroid.model.GetFreeGpassResult;
import it.seat.fe.mobile.glamoodroid.model.LoginOutput;
import it.seat.fe.mobile.glamoodroid.model.MerchantDetail;
import it.seat.fe.mobile.glamoodroid.model.NotificationList;
import it.seat.fe.mobile.glamoodroid.model.PerUserFeed;
import it.seat.fe.mobile.glamoodroid.model.RegisterOutput;
import it.seat.fe.mobile.glamoodroid.model.SendDealReviewResult;
import it.seat.fe.mobile.glamoodroid.model.ShortlistDeal;
import it.seat.fe.mobile.glamoodroid.model.UpdatesList;
import it.seat.fe.mobile.glamoodroid.model.UserDetail;
import it.seat.fe.mobile.glamoodroid.model.VoucherDetail;
import it.seat.fe.mobile.glamoodroid.model.mwrapper.Parameters;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class GlamooConnector {
    /**
     * Key prefix under which the constructor stores protocol, host and uri in SystemConfig, and
     * under which it then asks for the assembled URL.
     */
    private static final String HTTP_GLAMOO = "it.seat.fe.mobile.http.glamoo";
    /**
     * Milliseconds; applied only as the connect limit of the shared GET client, so no read timeout
     * is set here.
     */
    private static final int CONNECTION_TIMEOUT = 10000;

    /**
     * Static, so it is read once, when the class is first loaded, and shared by every instance;
     * starting ErrorActivity from it is why each error intent carries FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context = GlamooApplication.getInstance();

    /**
     * Host name taken from the "environment" preference, with a built-in host used when the
     * preference is absent.
     */
    private String environment;

    /**
     * Base address that every request appends "/" plus a method path or page name to.
     */
    private String url;

    /**
     * Shared by retrieve and retrieveForNotification; postData uses its own client instead.
     */
    private DefaultHttpClient client;

    /**
     * Reassigned by getNotificationList, which reloads the same preferences file before reading
     * the chosen categories.
     */
    SharedPreferences settings;

    public GlamooConnector() {
        SystemConfig sc = SystemConfig.getInstance();

        // "UserInfo" is the same file reread in getNotificationList.
        settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        // Changing the stored "environment" value takes effect only for connectors built
        // afterwards, because the URL is fixed here.
        environment = settings.getString("environment", "m.glamoo.com");

        // These three properties are written on every construction, overwriting any earlier values
        // in the shared SystemConfig.
        sc.setProperty(HTTP_GLAMOO + ".protocol", "https");
        sc.setProperty(HTTP_GLAMOO + ".host", environment);
        sc.setProperty(HTTP_GLAMOO + ".uri", "iphone/glamoo");

        // Read right after the setProperty calls, so it reflects the host just loaded from
        // preferences.
        url = sc.getUrlProperty(HTTP_GLAMOO);

        // Only the connect phase is limited; once a connection is open, a slow response is not cut
        // off by these parameters.
        HttpParams httpParameters = new BasicHttpParams();
        // Set the timeout in milliseconds until a connection is established.
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);

        this.client = new DefaultHttpClient(httpParameters);
    }

    /**
     * Dispatches on the "searchtype" value to one of four list queries; any other or missing value
     * gives null with no request sent.
     */
    public DealsList getDeals(Parameters params) {
        /* existing selections:
        * 1. "top10"
        * 2. "highlights"
        * 3. "near"
        * 4. "merchantDetail"
        * */
        DealsList list;
        // Taken out of the map before dispatch, so the chosen method does not see it among its
        // parameters.
        String selection = params.remove("searchtype");

        if ("top10".equals(selection)) {
            list = getTop10(params);
        } else if ("highlights".equals(selection)) {
            list = getHighlights(params);
        } else if ("near".equals(selection)) {
            list = getDealsNear(params);
        } else if ("merchantDetail".equals(selection)) {
            list = getMerchantDeals(params);
        } else {
            // An unrecognised selection is not reported; callers must handle the null list.
            list = null;
        }

        return list;
    }

    /**
     * Sends the device or chosen position in one "lat,lon" segment; unlike the other list calls it
     * has no cityId or categories segment.
     */
    public DealsList getTop10(Parameters params) {
        String session = params.get("session", "null");
        String username = params.get("username", "null");
        // The fallback strings below are built before params.get runs, so the device position is
        // read on every call even when lat and lon are supplied.
        MyLocation gps = MyLocation.getInstance();
        // The position passed in (a chosen city's coordinates), else the device's, joined as
        // "lat,lon" in one segment. For example, session "abc", user "u" and a position of
        // 45.46, 9.19 give "get_top_10/2/abc/it-IT/u/45.46,9.19".
        String latitude = params.get("lat", "" + gps.getLatitude());
        String longitude = params.get("lon", "" + gps.getLongitude());

        String method = "get_top_10/2" +
                "/" + session +
                "/it-IT" +
                "/" + username +
                "/" + latitude + "," + longitude
        ;

        // A failed fetch leaves serverString null, and that null goes straight to
        // DealsList.fromXml.
        String serverString = retrieveString(this.url + "/" + method);
        return DealsList.fromXml(serverString);
    }

    /**
     * @param params may have in map values:
     *               session, username - default to "null",
     *               cityId - default to "-1",
     *               lat, lon - default to the MyLocation defaults, also used when either is "0.0",
     *               categories - default to
     *               "fashion:gadgets:home:health:hotelstravel:restaurants:food:events:experiences:club:services:wear:technology:brand"
     * @return the highlighted deals
     */
    public DealsList getHighlights(Parameters params) {
        String session = params.get("session", "null");
        String username = params.get("username", "null");
        String cityId = params.get("cityId", "-1");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);

        // The test is textual: lat "0.0" with lon "9.19" replaces both with the defaults, so a
        // half-missing position never reaches the server, but "0" or "0.00" pass through
        // unchanged.
        if ((latitude.equals("0.0")) || (longitude.equals("0.0"))){
            latitude = "" + MyLocation.DEFAULT_LAT;
            longitude = "" + MyLocation.DEFAULT_LON;
        }

        String categories = params.get("categories", "fashion:gadgets:home:health:hotelstravel:restaurants:food:events:experiences:club:services:wear:technology:brand");
         
        // With defaults this becomes
        // "get_deal_primo_piano/2/null/it-IT/null/-1/<lat>,<lon>/<categories>", the category list
        // being colon-separated in one segment.
        String method = "get_deal_primo_piano/2" + "/" + session + "/it-IT" + "/" + username + "/" + cityId + "/" + latitude + "," + longitude + "/" + categories;

        String serverString = retrieveString(this.url + "/" + method);
        return DealsList.fromXml(serverString);
    }

    /**
     * Fetches deals near a position for a page window; unlike getHighlights it applies no "0.0"
     * substitution, so a zero coordinate is sent as given.
     */
    public DealsList getDealsNear(Parameters params) {
        String session = params.get("session", "null");
        String username = params.get("username", "null");
        String cityId = params.get("cityId", "-1");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        // Start and end are a 1-based item window; the defaults ask for items 1 to 15.
        String start = params.get("start", "1");
        String end = params.get("end", "15");
        String categories = params.get("categories", "fashion:gadgets:home:health:hotelstravel:restaurants:food:events:experiences:club:services:wear:technology:brand");

        // Segment order matters to the server: session, locale, user, city, position, categories,
        // then the window bounds.
        String method = "get_deal_near/2" + "/" + session + "/it-IT" + "/" + username + "/" + cityId + "/" + latitude + "," + longitude + "/" + categories + "/" + start + "/" + end;

        String serverString = retrieveString(this.url + "/" + method);
        return DealsList.fromXml(serverString);
    }

    /**
     * Sends a fixed placeholder instead of a position, so the detail request never depends on
     * location data.
     */
    public DealDetail getDealDetail(Parameters params) {
        String session = params.get("session", "null");
        String username = params.get("username", "null");
        // Joined with a slash, not a comma as elsewhere, so it fills two path segments, the
        // latitude and the longitude.
        String latLonPlaceHolder = "0.00/0.00";
        // No fallback here; a missing dealId is concatenated as the text "null".
        String dealId = params.get("dealId");
        String method =
                "get_deal_detail/2" +
                "/" + session + "/it-IT" +
                "/" + username +
                "/" + dealId +
                "/" + latLonPlaceHolder;

        String serverString = retrieveString(this.url + "/" + method);
        return DealDetail.fromXml(serverString);
    }

    /**
     * Looks up one merchant in the context of a deal; merchantId and dealId have no fallback, so
     * missing values are sent as "null".
     */
    public MerchantDetail getMerchantDetail(Parameters params) {

        String session = params.get("session", "null");
        String username = params.get("username", "null");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        String merchantId = params.get("merchantId");
        String dealId = params.get("dealId");

        // Merchant comes before deal in the path, and the position is one comma-joined segment at
        // the end.
        String method = "get_merchant_details/2" + "/" + session + "/it-IT" + "/" + username + "/" + merchantId + "/" + dealId + "/" + latitude + "," + longitude;

        String serverString = retrieveString(this.url + "/" + method);
        return MerchantDetail.fromXml(serverString);

    }

    /**
     * Lists a merchant's deals ordered "recent"; an empty merchantId default produces an empty
     * segment, giving "//" in the path.
     */
    public DealsList getMerchantDeals(Parameters params) {
        String session = params.get("session", "null");
        String username = params.get("username", "null");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        String merchantid = params.get("merchantId", "");
        String categories = params.get("categories", "fashion:gadgets:home:health:hotelstravel:restaurants:food:events:experiences:club:services:wear:technology:brand");
        String start = params.get("start", "1");
        // 65535 as the upper bound of the window asks for effectively the whole list in one page.
        String end = params.get("end", "65535");

        // The two fixed "-1" segments stand in the path slots this call does not use; getWishList
        // sends three of them before its position.
        String method =
                "get_deal_feed_list/2" +
                "/" + session +
                "/it-IT" +
                "/" + username +
                "/" + merchantid +
                "/" + "-1" +
                "/" + "-1" +
                "/" + latitude + "," + longitude +
                "/" + categories +
                "/" + "recent" +
                "/" + start +
                "/" + end
        ;

        String serverString = retrieveString(this.url + "/" + method);
        return DealsList.fromXml(serverString);
    }

    /**
     * Ignores params entirely; the request has no session, user or position.
     */
    public ArrayList<City> getCityList(Parameters params) {

        String method = "get_province_list" + "/2";

        String serverString = retrieveString(this.url + "/" + method);
        CityList list = CityList.fromXml(serverString);

        // The cast requires getCities to hand back an ArrayList; a null list from a failed fetch
        // reaches list.getCities first.
        return (ArrayList<City>) list.getCities();
    }

    /**
     * Fetches the user's own items of one type, voucher by default, sorted by the "sorting" value,
     * which defaults to "id".
     */
    public PerUserFeed getUserDealsList(Parameters params) {

        String username = params.get("username", "null");
        String session = params.get("session", "null");
        String type = params.get("type", "voucher");
        String order = params.get("sorting", "id");
        // Defaults here are "0.000" rather than the MyLocation defaults used by the other calls.
        String latitude = params.get("lat", "0.000");
        String longitude = params.get("lon", "0.000");

        // With defaults this yields "get_per_user_feed/2/null/it-IT/null/0.000,0.000/voucher/id".
        String method = "get_per_user_feed/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/" + latitude + "," + longitude
                + "/" + type
                + "/" + order;

        String serverString = retrieveString(this.url + "/" + method);
        return PerUserFeed.fromXml(serverString);
    }

    /**
     * Lists cities offered at registration, nearest to the given position first as far as the
     * server orders them, in a window of 1 to 120 by default.
     */
    public ArrayList<City> getRegisterCityList(Parameters params) {

        String latitude = params.get("lat", "0.000");
        String longitude = params.get("lon", "0.000");
        String start = params.get("start", "1");
        String end = params.get("end", "120");

        // The fixed "/0/null" segments fill the slots that other calls use for session and user,
        // since no one is logged in yet.
        String method = "get_register_city"
                + "/2"
                + "/it-IT"
                + "/0"
                + "/null"
                + "/" + latitude + "," + longitude
                + "/" + start
                + "/" + end;

        String serverString = retrieveString(this.url + "/" + method);
        CityList list = CityList.fromXml(serverString);

        return (ArrayList<City>) list.getCities();
    }

    /**
     * Posts credentials and position as an XML body to the "login" page; username and password
     * have no fallback, and a missing one is sent as the element text "null" through escapeXml.
     */
    public LoginOutput login(Parameters params) {
        String username = params.get("username");
        String password = params.get("password");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);

        // Every user-supplied value passes through escapeXml, so a password containing "<" or "&"
        // cannot break the XML structure.
        String loginRequest =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<inputData>" +
                    "<version>2</version>" +
                    "<locale>it-IT</locale>" +
                    "<username>" + escapeXml(username) + "</username>" +
                    "<password>" + escapeXml(password) + "</password>" +
                    "<latitude>" + escapeXml(latitude) + "</latitude>" +
                    "<longitude>" + escapeXml(longitude) + "</longitude>" +
                    "<device_token/>" +
                "</inputData>";

        // A null output from a failed post is passed on unchanged to LoginOutput.fromXml.
        String output = postData("login", loginRequest);

        return LoginOutput.fromXml(output);
    }

    /**
     * Builds a registration body from email, password, city and position plus the device's first
     * non-loopback IP address.
     */
    public RegisterOutput register(Parameters params) {

        String email = params.get("email");
        String password = params.get("password");
        String cityId = params.get("cityId");
        // Reads "latitude" and "longitude", not the "lat" and "lon" keys used elsewhere, and has
        // no fallback, so callers must use these exact names.
        String latitude = params.get("latitude");
        String longitude = params.get("longitude");

        // May be null when no usable interface is found; escapeXml then writes "null" into the ip
        // element.
        String ipAdress = getLocalIpAddress();

        String registrationRequest =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<inputData>" +
                    "<version>2</version>" +
                    "<locale>it-IT</locale>" +
                    "<email>" + escapeXml(email) + "</email>" +
                    "<password>" + escapeXml(password) + "</password>" +
                    "<citta>" + escapeXml(cityId) + "</citta>" +
                    "<tipo>Tipo</tipo>" +
                    "<name></name>" +
                    "<surname></surname>" +
                    "<gender/>" +
                    "<birthday/>" +
                    "<device_id>WEB</device_id>" +
                    "<mobile>true</mobile>" +
                    "<latitude>" + escapeXml(latitude) + "</latitude>" +
                    "<longitude>" + escapeXml(longitude) + "</longitude>" +
                    "<ip>" + escapeXml(ipAdress) + "</ip>" +
                    "<affiliation_id></affiliation_id>" +
                "</inputData>";

        // The result model is RegisterOutput, distinct from the LoginOutput returned by both login
        // calls.
        String output = postData("register_user", registrationRequest);

        return RegisterOutput.fromXml(output);
    }

    /**
     * Logs in with a social network token instead of a password; the network type is fixed to
     * facebook in the body.
     */
    public LoginOutput facebookLogin(Parameters params) {

        String facebookToken = params.get("facebookToken");
        String idSocialNetwork = params.get("idSocialNetwork");

        // Uses single quotes in the XML declaration and puts locale before version, both of which
        // XML parsers accept.
        String loginRequest =
                "<?xml version='1.0' encoding='utf-8'?>" +
                "<inputData>" +
                    "<locale>it-IT</locale>" +
                    "<version>2</version>" +
                    "<social_network_type>facebook</social_network_type>" +
                    "<id_social_network>" + escapeXml(idSocialNetwork) + "</id_social_network>" +
                    "<access_token>" + escapeXml(facebookToken) + "</access_token>" +
                "</inputData>";

        String output = postData("login_social_network", loginRequest);
        return LoginOutput.fromXml(output);
    }

    /**
     * Requests a free pass for a deal, optionally as a gift; every field defaults to "", giving an
     * empty element rather than "null".
     */
    public GetFreeGpassResult freeDealSave(Parameters params) {

        // The username element is filled from the "email" key, so callers must supply the address
        // under that name.
        String username = params.get("email", "");
        String session = params.get("session", "");
        String id = params.get("id", "");
        String idSede = params.get("idSede", "");
        String idVariant = params.get("idVariant", "");
        String gift_recipient = params.get("gift_recipient", "");
        String gift_message = params.get("gift_message", "");

        String getFreeDealRequest =
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
                "<inputData>" +
                    "<version>2</version>" +
                    "<locale>it-IT</locale>" +
                    "<session>" + escapeXml(session) +"</session>" +
                    "<username>"+ escapeXml(username) + "</username>" +
                    "<id_deal>" + escapeXml(id) + "</id_deal>" +
                    "<id_sede>" + escapeXml(idSede) + "</id_sede>" +
                    "<id_variant>" + escapeXml(idVariant) + "</id_variant>" +
                    "<gift_recipient>" + escapeXml(gift_recipient) + "</gift_recipient>" +
                    "<gift_message>" + escapeXml(gift_message) + "</gift_message>" +
                    "<channel>android</channel>" +
                "</inputData>";
        // Posts to "get_free_gpass"; network or HTTP failures start ErrorActivity inside postData
        // and leave output null.
        String output = postData("get_free_gpass", getFreeDealRequest);

        return GetFreeGpassResult.fromXml(output);
    }

    /**
     * Requests the whole friends list in one window, 1 to 65535; parse failures are caught here
     * and give null, while fetch failures already started ErrorActivity in retrieveString.
     */
    public FriendList getFriendsList(Parameters params) {

        String session = params.get("session");
        String email = params.get("username");

        String method = "get_friends_list"
                + "/2"
                + "/" + session
                + "/it-IT"
                + "/" + email
                + "/null"
                + "/null"
                + "/Facebook"
                + "/GLOnly"
                + "/1"
                + "/65535";

        // Left null when FromXml throws, so callers must check for null on both the fetch and the
        // parse failure paths.
        FriendList friends;
        String responseString = retrieveString(this.url + "/" + method);
        // Only parsing is guarded; an exception inside retrieveString is handled there and never
        // reaches this catch.
        try {
            friends = FriendList.fromXml(responseString);
        } catch (Exception e) {
            e.printStackTrace();
            friends = null;
        }

        return friends;
    }

    /**
     * Fetches the friends' activity feed for a window of 1 to 25 items by default; session and
     * username have no fallback and become "null" when absent.
     */
    public UpdatesList getFriendsNewsList(Parameters params) {

        String session = params.get("session");
        String email = params.get("username");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        String start = params.get("start", "1");
        String end = params.get("end", "25");

        String method = "get_social_feed"
                + "/2"
                + "/" + session
                + "/it-IT"
                + "/" + email
                + "/" + latitude + "," + longitude
                + "/" + start
                + "/" + end;

        // Null after a parse failure, which is also logged under the "Error" tag before the stack
        // trace.
        UpdatesList newsList;
        String responseString = retrieveString(this.url + "/" + method);
        try {
            newsList = UpdatesList.fromXml(responseString);
        } catch (Exception e) {
            Log.e("Error"," XMLserializer error: ");
            e.printStackTrace();
            newsList = null;
        }
        return newsList;
    }

    /**
     * Fetches deals the user has shortlisted, up to 300 by default; the category filter is fixed
     * and ignores any "categories" parameter.
     */
    public DealsList getWishList(Parameters params) {

        String session = params.get("session");
        String username = params.get("username");
        // Longer than the default list used by the other calls: it also includes voucher and
        // Uncategorised, so shortlisted items of those kinds are returned too.
        String categories = "fashion:restaurants:health:events:gadgets:experiences:home:club:services:hotelstravel:food:wear:technology:brand:voucher:Uncategorised";
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        String start = params.get("start", "1");
        String end = params.get("end", "300");

        // Same page as getMerchantDeals, but with merchant, and both other slots set to "-1", and
        // "shortListed" in place of "recent".
        String method = "get_deal_feed_list"
                + "/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/-1/-1/-1"
                + "/" + latitude + "," + longitude
                + "/" + categories + "/shortListed"
                + "/" + start
                + "/" + end;

        DealsList wishList;

        String responseString = retrieveString(this.url + "/" + method);

        try {
            wishList = DealsList.fromXml(responseString);
        } catch (Exception e) {
            e.printStackTrace();
            wishList = null;
        }

        return wishList;
    }

    /**
     * Fetches one voucher by id; the id has no fallback and a missing one is sent as "null".
     */
    public VoucherDetail getVoucherDetail(Parameters params) {

        String username = params.get("username");
        String session = params.get("session");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        // Unlike getDealDetail, the position here is sent as a real "lat,lon" segment.
        String voucherId = params.get("voucherId");

        String method = "get_voucher_detail"
                + "/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/" + latitude + "," + longitude
                + "/" + voucherId;

        VoucherDetail voucher;

        String responseString = retrieveString(this.url + "/" + method);
        // A parse exception gives null; the fetch itself reports transport failures through
        // ErrorActivity.
        try {
            voucher = VoucherDetail.fromXml(responseString);
        } catch (Exception e) {
            e.printStackTrace();
            voucher = null;
        }

        return voucher;
    }

    /**
     * Posts a review text and a like value for a deal; text and like have no fallback, and
     * escapeXml turns a missing one into "null".
     */
    public SendDealReviewResult submitReview(Parameters params) {

        // The email element is filled from the "email" key, and the session goes into a session_id
        // element, unlike freeDealSave's session element.
        String username = params.get("email");
        String session = params.get("session");
        String dealId = params.get("dealId");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);
        String reviewText = params.get("reviewText");
        String like = params.get("like");

        String reviewRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<inputData>"
                + "<version>2</version>"
                + "<locale>it-IT</locale>"
                + "<session_id>" + escapeXml(session) + "</session_id>"
                + "<email>" + escapeXml(username) + "</email>"
                + "<deal_id>" + escapeXml(dealId) + "</deal_id>"
                + "<latitude>" + escapeXml(latitude) + "</latitude>"
                + "<longitude>" + escapeXml(longitude) + "</longitude>"
                + "<text>" + escapeXml(reviewText) + "</text>"
                + "<like>" + escapeXml(like) + "</like>"
                + "</inputData>";

        // Posts to "send_deal_review"; the parsed result comes back even when the server rejected
        // the review, if the response was still a success status.
        String output = postData("send_deal_review", reviewRequest);
        return SendDealReviewResult.fromXml(output);
    }

    /**
     * Uses its argument, not the static context field, to reach the connectivity service.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which the next line treats as offline; a connecting
        // network counts as online.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * one, which can be an IPv4 or IPv6 address.
     */
    public String getLocalIpAddress() {
        try {
            // Returns from inside both loops, so later interfaces are never examined once a match
            // is found.
            for (Enumeration<?> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = (NetworkInterface) en.nextElement();
                for (Enumeration<?> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                    // Only loopback is skipped; link-local addresses are accepted like any other.
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            // do nothing
        }
        // Reached when no non-loopback address exists or the interface query failed.
        return null;
    }

    /**
     * Adds or removes a deal from the shortlist according to "status", which defaults to "true".
     */
    public ShortlistDeal updateWishList(Parameters params) {

        String session = params.get("session");
        String username = params.get("username");
        String dealId = params.get("dealId");
        // Sent as text; the server decides what values other than "true" mean.
        String status = params.get("status", "true");

        String method = "set_shortlist_deal"
                + "/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/" + dealId
                + "/" + status;

        ShortlistDeal shortlist;

        String responseString = retrieveString(this.url + "/" + method);
        try {
            shortlist = ShortlistDeal.fromXml(responseString);
        } catch (Exception e) {
            e.printStackTrace();
            shortlist = null;
        }

        return shortlist;
    }

    /**
     * Sends a sharing setting and ignores the response; failures still start ErrorActivity inside
     * retrieveString.
     */
    public void setUserSharingObj(Parameters params) {

        String session = params.get("session");
        String username = params.get("username");
        String value = params.get("value");

        // Locale comes before session here, the reverse of most other paths, so the order must not
        // be copied from them.
        String method = "set_user_sharing_obj"
                + "/2"
                + "/it-IT"
                + "/" + session
                + "/" + username
                + "/" + value;

        // The returned text is discarded, so the caller gets no confirmation.
        retrieveString(this.url + "/" + method);
    }

    /**
     * Shares a purchased deal on the social network using the token supplied under
     * "facebookToken"; the response is discarded.
     */
    public void shareBuy(Parameters params) {
        String session = params.get("session");
        String username = params.get("username");
        String objectId = params.get("dealId");
        // Type, client, network and message are fixed, and message is sent as the literal "null".
        String type = "deal";
        String clientId = "purchase";
        String FBtoken = params.get("facebookToken");
        String network = "Facebook";
        String message = "null";

        String method = "share_object/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/" + objectId
                + "/" + type
                + "/" + clientId
                + "/" + FBtoken
                + "/" + network
                + "/" + message;

        // Any failure is visible only through ErrorActivity, as the method returns nothing.
        retrieveString(this.url + "/" + method);
    }

    /**
     * Redeems a coupon; the couponId is sent in two consecutive path segments.
     */
    public CouponIphone burnVoucher(Parameters params) {

        String session = params.get("session");
        String username = params.get("username");
        String dealId = params.get("dealId");
        String couponId = params.get("couponId");

        // For example dealId "7" and couponId "42" give
        // "redeem_coupon_iPhone/2/<session>/it-IT/<user>/7/42/42".
        String method = "redeem_coupon_iPhone/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/" + dealId
                + "/" + couponId
                + "/" + couponId;

        String responseString = retrieveString(this.url + "/" + method);
        return CouponIphone.fromXml(responseString);
    }

    /**
     * Fetches the profile of the given user at a position, with no try around the parse unlike the
     * list calls.
     */
    public UserDetail getUserDetails(Parameters params) {
        String session = params.get("session");
        String username = params.get("username");
        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);

        String method = "get_user_details/2"
                + "/" + session
                + "/it-IT"
                + "/" + username
                + "/" + latitude + "," + longitude;

        String responseString = retrieveString(this.url + "/" + method);

        return UserDetail.fromXml(responseString);
    }

    /**
     * Fetches local notifications filtered by the categories stored in preferences, through the
     * silent fetch path that never starts ErrorActivity.
     */
    public NotificationList getNotificationList(Parameters params) {

        String latitude = params.get("lat", "" + MyLocation.DEFAULT_LAT);
        String longitude = params.get("lon", "" + MyLocation.DEFAULT_LON);

        String method = "get_local_notification_list/2"
                + "/it-IT"
                + "/" + latitude + "," + longitude;

        // Reloaded on each call so a category choice saved since construction is included.
        settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // the request also carries the notification categories chosen by the user
        method = "get_local_notification_list/2"
                 + "/it-IT"
                 + "/" + latitude + "," + longitude
                 + "/" + settings.getString("notificationCategories", "");

        // Logs the full request URL at info level.
        Log.i("NotificationDebug", this.url + "/" + method);

        // Uses the notification fetch, so a network or HTTP failure yields null with no error
        // screen and no log.
        String responseString = retrieveStringForNotification(this.url + "/" + method);

        return NotificationList.fromXml(responseString);
    }

    // ****                Private methods                         **** //

    // Escapes a value for an XML request body; null keeps its "null" text.
    private static String escapeXml(String value) {
        if (value == null) {
            return "null";
        }
        // TextUtils.htmlEncode replaces <, >, &, and both quote characters with entities; for
        // example "a&b" becomes "a&amp;b", and non-ASCII characters pass through for the UTF-8
        // body.
        return TextUtils.htmlEncode(value);
    }

    /**
     * Fetches a GET body as text; on failure it starts ErrorActivity and returns null, except for
     * a ParseException, which returns null quietly.
     */
    private String retrieveString(String url) {

        String data = null;
        try {
            // retrieve hands back a null entity for any non-200 status or after an IOException,
            // and EntityUtils.toString then fails; the NullPointerException and
            // IllegalArgumentException branches below turn that into ErrorActivity.
            data = EntityUtils.toString(retrieve(url));
        } catch (ParseException pe) {
            // empty data
        } catch (IOException e2) {
            e2.printStackTrace();
            Intent myIntent = new Intent(context,ErrorActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (NullPointerException npe) {
            Intent myIntent = new Intent(context,ErrorActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } catch (IllegalArgumentException iae) {
            Intent myIntent = new Intent(context,ErrorActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }

        return data;
    }

    /**
     * Same as retrieveString but every exception, including the null-entity failure, is swallowed,
     * giving null.
     */
    private String retrieveStringForNotification(String url) {

        String data = null;
        try {
            // A non-200 status makes retrieveForNotification return null, which lands in the catch
            // below.
            data = EntityUtils.toString(retrieveForNotification(url));

        } catch (Exception e2) {
        }

        return data;
    }

    /**
     * Executes a GET on the shared client and returns the entity only for status 200; any other
     * status returns null without reporting.
     */
    private HttpEntity retrieve(String url) {

        HttpEntity content = null;
        HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            // Exactly 200 is accepted; other success codes such as 204 are treated like failures
            // by the callers.
            if (statusCode == HttpStatus.SC_OK) {
                content = getResponse.getEntity();
            }
        } catch (IOException e) {
            // Aborting releases the connection held by the shared client so later requests can
            // reuse it.
            getRequest.abort();
            Intent myIntent = new Intent(context,ErrorActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        }
        return content;
    }

    /**
     * Mirrors retrieve but never starts ErrorActivity, so notification checks do not interrupt the
     * user.
     */
    private HttpEntity retrieveForNotification(String url) {

        HttpEntity content = null;
        HttpGet getRequest = new HttpGet(url);
        try {
            HttpResponse getResponse = client.execute(getRequest);
            final int statusCode = getResponse.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                content = getResponse.getEntity();
            }
        } catch (IOException e) {
            // The request is aborted to free the shared connection; the null entity is left for
            // the caller to handle.
            getRequest.abort();
        }
        return content;
    }

    /**
     * Posts an XML string to the base URL plus the given page name and returns the response body,
     * or null after starting ErrorActivity on any failure.
     */
    public String postData(String ulrPage, String post) {
        String response = null;
        // Create a new HttpClient and Post Header
        // Each POST builds its own client without the CONNECTION_TIMEOUT parameters, so the
        // 10000 ms connect limit applies only to GET requests sent through this.client. It is shut
        // down after the call, which closes its connections.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(this.url + "/" + ulrPage);
            // The body is encoded as UTF-8, matching the encoding named in the XML declarations
            // the callers build.
            StringEntity se = new StringEntity(post, HTTP.UTF_8);
            se.setContentType("application/xml");
            httppost.setEntity(se);
            // Execute HTTP Post Request
            HttpResponse httpresponse = httpclient.execute(httppost);
            httpresponse.getEntity();
            // BasicResponseHandler throws for any status of 300 or above. The catch below turns
            // that, and any other failure, into ErrorActivity and a null response, and the fromXml
            // callers receive that null.
            response = new BasicResponseHandler().handleResponse(httpresponse);
        } catch (Exception e) {
            e.printStackTrace();
            Intent myIntent = new Intent(context,ErrorActivity.class);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(myIntent);
        } finally {
            // Runs on success and failure alike; the body was already read into response by the
            // handler, so shutting down loses nothing.
            httpclient.getConnectionManager().shutdown();
        }

        return response;
    }
}
