/*
 * Talks to the forum by building each address from the config's fast host plus a path, sending a
 * GET or a form POST through HttpUtils, and parsing JSON replies with fastjson. getFastHost must
 * be set before any call, since every address starts with it. login stores the user name and the
 * uh value from the reply, post adds that uh to every form, and logout clears both. Listings come
 * back as IResultList pages whose after value feeds the next call. Picture uploads read or
 * recompress a local file and send the bytes to the config's upload address.
 */
package com.dalvonix.reddit.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.bean.Pic;
import com.dalvonix.conf.AWConf;
import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.VoteStoryType;
import com.dalvonix.reddit.util.PostData;
import com.dalvonix.util.HttpUtils;
import com.dalvonix.util.Utils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The forum's client, talking HTTP to the fastest host that the config named. A String result is
 * the error code the forum sends, null when it took the call, or NO_ANSWER when it could not be
 * reached.
 */
public class RedditClient implements IUserSelf, StoryMethods, PhotoMethods {
    /**
     * Returned by result when the reply could not be parsed. AbstractPostActivity also returns it
     * when an upload gives null, so callers can tell this case from the forum's own error codes.
     */
    public static final String NO_ANSWER = "NO_ANSWER";

    /** Every board of the forum, once listBoard has fetched them. */
    public ArrayList<Board> allBoards = new ArrayList<Board>();

    private final AWConf conf;
    /**
     * The "account" preferences hold the name and password of the last successful login, which
     * autoLogin reads back and logout clears.
     */
    private final SharedPreferences account;
    private String username;
    /**
     * Set from the login reply's "uh" field and sent by post with every form; null when nobody is
     * signed in.
     */
    private String uh;

    public RedditClient(AWConf conf) {
        this.conf = conf;
        account = conf.getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /** Fetches the boards the first time; afterwards returns allBoards. */
    public ArrayList<Board> listBoard() {
        // Fetched only while the list is empty, so a failed or empty reply leaves it empty and the
        // next call tries again. The list itself is returned, not a copy.
        if (allBoards.isEmpty()) {
            JSONObject o = get("/boards");
            if (o != null && o.containsKey("boards")) {
                allBoards.addAll(o.getJSONArray("boards").toJavaList(Board.class));
            }
        }
        return allBoards;
    }

    private JSONObject get(String pathAndQuery) {
        return parse(HttpUtils.get(conf.getFastHost() + pathAndQuery));
    }

    /** Posts the name, value pairs, and the session unless the pairs give one. */
    private JSONObject post(String path, String... pairs) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String session = uh;
        for (int i = 0; i < pairs.length; i += 2) {
            if ("uh".equals(pairs[i])) {
                session = pairs[i + 1];
            } else {
                params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
            }
        }
        params.add(new BasicNameValuePair("uh", session));
        return parse(HttpUtils.post(conf.getFastHost() + path, params));
    }

    private static JSONObject parse(String body) {
        // A body that Utils.isJson rejects yields null, which result later turns into NO_ANSWER.
        return Utils.isJson(body) ? JSON.parseObject(body) : null;
    }

    private static String result(JSONObject o) {
        // fastjson's getString gives null for a missing key, so a reply without "error" means the
        // forum took the call.
        return o == null ? NO_ANSWER : o.getString("error");
    }

    private static String enc(String s) {
        try {
            // A null value becomes an empty string in the query.
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private IResultList<Story> list(String pathAndQuery, String after) {
        IResultList<Story> stories = new IResultList<Story>();
        // The after value is joined with "&", which works because every caller's path already has
        // a "?" query. For example, "/stories?sr=pics&sort=hot&t=all" with after "x" requests
        // "/stories?sr=pics&sort=hot&t=all&after=x".
        JSONObject o = get(pathAndQuery + (after == null ? "" : "&after=" + enc(after)));
        // A failed reply gives an empty page with after left null, which callers read as the last
        // page.
        if (o != null && o.containsKey("stories")) {
            stories.addAll(o.getJSONArray("stories").toJavaList(Story.class));
            stories.after = o.getString("after");
        }
        return stories;
    }

    // IUser

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public IResultList<Story> listUserStories(String user, String type, String after) {
        return list("/user?name=" + enc(user) + "&type=" + enc(type), after);
    }

    @Override
    public List<RedditUser> topFollowers() {
        JSONObject o = get("/topfollowers");
        // An empty list is returned rather than null when the reply fails or has no "users".
        return o == null || !o.containsKey("users") ? new ArrayList<RedditUser>() : o.getJSONArray("users").toJavaList(RedditUser.class);
    }

    // IUserSelf

    /** Signs in; on success the name and password are kept for autoLogin. */
    @Override
    public void login(String username, String password) {
        JSONObject o = post("/login", "user", username, "passwd", password);
        // A failed login also drops any earlier session.
        if (o == null || o.containsKey("error")) {
            this.username = null;
            uh = null;
        } else {
            // The shown name comes from the reply, but the name saved for autoLogin is the one
            // that was passed in.
            this.username = o.getString("name");
            uh = o.getString("uh");
            // The password is stored exactly as given.
            account.edit().putString("user", username).putString("passwd", password).apply();
        }
    }

    /** Signs in again with what the last login kept, if anything. */
    @Override
    public void autoLogin() {
        String user = account.getString("user", null);
        if (user != null) {
            // No saved user means no request at all.
            login(user, account.getString("passwd", null));
        }
    }

    @Override
    public String logout() {
        // The request is sent first, while uh still holds the session. Afterwards the local state
        // and the saved account are cleared whatever the forum answered.
        String r = result(post("/logout"));
        username = null;
        uh = null;
        account.edit().clear().apply();
        return r;
    }

    @Override
    public String deleteStory(String url) {
        return result(post("/delete", "url", url));
    }

    /** True when the forum tells the user's public info. */
    @Override
    public boolean selfPublicInfo(String user) {
        JSONObject o = get("/public_info?name=" + enc(user));
        return o != null && !o.containsKey("error");
    }

    @Override
    public String updatePublicInfo(List<NameValuePair> publicInfo) {
        // The pairs are flattened into alternating names and values for post, so a pair named "uh"
        // would replace the session.
        List<String> pairs = new ArrayList<String>();
        for (NameValuePair p : publicInfo) {
            pairs.add(p.getName());
            pairs.add(p.getValue());
        }
        return result(post("/update_info", pairs.toArray(new String[0])));
    }

    @Override
    public String findPasswordByName(String username) {
        return result(post("/find_password", "name", username));
    }

    @Override
    public String findPasswordByEmail(String email) {
        return result(post("/find_password", "email", email));
    }

    @Override
    public String findPassword(String code) {
        return result(post("/find_password", "code", code));
    }

    @Override
    public String followUser(String username) {
        return result(post("/follow", "name", username));
    }

    @Override
    public String unFollowUser(String username) {
        return result(post("/unfollow", "name", username));
    }

    @Override
    public String postStory(String board, String title, PostData postData) {
        // The picture URLs go as a single comma-joined field; with no pictures it is empty.
        return result(post("/submit", "sr", board, "title", title, "text", postData.text, "pics", String.join(",", postData.pics)));
    }

    /** Comments on parent_id; a null uh means the signed-in user's session. */
    @Override
    public String postComment(String parent_id, String text, String uh, String thingId) {
        // Sends 0 for both the latitude and the longitude.
        return postComment(parent_id, text, uh, thingId, 0, 0);
    }

    @Override
    public String postComment(String parent_id, String text, String uh, String thingId, double lat, double lng) {
        // The uh given here is passed as a pair, so post sends it instead of the stored session.
        return result(post("/comment", "parent", parent_id, "text", text, "thing_id", thingId,
                "lat", String.valueOf(lat), "lng", String.valueOf(lng), "uh", uh == null ? this.uh : uh));
    }

    @Override
    public String reportStory(String url) {
        return result(post("/report", "url", url));
    }

    @Override
    public String regist(RedditUser user) {
        return result(post("/register", "user", user.name, "passwd", user.password, "email", user.email));
    }

    @Override
    public String verEmail(String email, String verCode) {
        return result(post("/verify_email", "email", email, "code", verCode));
    }

    @Override
    public String bind3rdParty(String account, String password, String key, String secret) {
        return result(post("/bind3rd", "account", account, "password", password, "key", key, "secret", secret));
    }

    @Override
    public String updatePassword(String old_pwd, String new_pwd, String reson, String captcha) {
        return result(post("/update_password", "old", old_pwd, "new", new_pwd, "reason", reson, "captcha", captcha));
    }

    // StoryMethods

    @Override
    public IResultList<Story> listStories(String board, StoryOrder order, StoryTime time, String after) {
        // A null time means ALL. Enum names are lowercased, so TOPCOMMENTED is sent as
        // "topcommented".
        return list("/stories?sr=" + enc(board) + "&sort=" + order.name().toLowerCase()
                + "&t=" + (time == null ? StoryTime.ALL : time).name().toLowerCase(), after);
    }

    @Override
    public IResultList<Story> listTopStories(String board, StoryTime time, String after) {
        return listStories(board, StoryOrder.TOP, time, after);
    }

    @Override
    public IResultList<Story> listTopcommentedStories(String board, StoryTime time, String after) {
        return listStories(board, StoryOrder.TOPCOMMENTED, time, after);
    }

    @Override
    public IResultList<Story> listRandomStories(String board, String after) {
        return listStories(board, StoryOrder.RANDOM, null, after);
    }

    @Override
    public IResultList<Story> listHotStories(String board, String after) {
        return listStories(board, StoryOrder.HOT, null, after);
    }

    @Override
    public IResultList<Story> listNewStories(String board, String after) {
        return listStories(board, StoryOrder.NEW, null, after);
    }

    @Override
    public IResultList<Story> listControversialStories(String board, String after) {
        return listStories(board, StoryOrder.CONTROVERSIAL, null, after);
    }

    @Override
    public String voteStory(VoteStoryType type, String url, String board) {
        return vote(type, url, null, board);
    }

    private String vote(VoteStoryType type, String url, String user, String board) {
        // The forms without a user pass null for user; the direction is sent as the number in
        // type.dir.
        return result(post("/vote", "url", url, "dir", String.valueOf(type.dir), "user", user, "sr", board));
    }

    @Override
    public String voteStoryUp(String url, String board) {
        return vote(VoteStoryType.UP, url, null, board);
    }

    @Override
    public String voteStoryDown(String url, String board) {
        return vote(VoteStoryType.DOWN, url, null, board);
    }

    @Override
    public String voteStoryCancel(String url, String board) {
        return vote(VoteStoryType.CANCEL, url, null, board);
    }

    @Override
    public String voteStoryUp(String url, String user, String board) {
        return vote(VoteStoryType.UP, url, user, board);
    }

    @Override
    public String voteStoryDown(String url, String user, String board) {
        return vote(VoteStoryType.DOWN, url, user, board);
    }

    @Override
    public String voteStoryCancel(String url, String user, String board) {
        return vote(VoteStoryType.CANCEL, url, user, board);
    }

    @Override
    public String favStory(String thingId) {
        return result(post("/fav", "id", thingId));
    }

    @Override
    public String unFavStory(String thingId) {
        return result(post("/unfav", "id", thingId));
    }

    @Override
    public String rateStory(String url, String score) {
        return result(post("/rate", "url", url, "score", score));
    }

    // PhotoMethods

    /** Sends the bytes to the config's upload address; null when that fails. */
    @Override
    public Pic uploadPhoto(byte[] bytes) {
        String body = HttpUtils.post(conf.getImageUploadUrl(), bytes, "image/jpeg");
        return Utils.isJson(body) ? JSON.parseObject(body, Pic.class) : null;
    }

    /** A file within the limit goes as it is; a larger one is recompressed until it fits. */
    @Override
    public Pic uploadPhoto(String path, long sizeLimit) {
        // A missing file has length 0, so it takes this branch and returns null once reading it
        // throws.
        if (getFileSize(path) > sizeLimit) {
            return uploadPhoto(path, sizeLimit, 90);
        }
        try {
            return uploadPhoto(Files.readAllBytes(new File(path).toPath()));
        } catch (Exception e) {
            return null;
        }
    }

    /** JPEG at the quality, lowered by 10 at a time while the result is over size (0: no limit). */
    @Override
    public Pic uploadPhoto(String path, long size, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        byte[] bytes;
        // Quality drops after each encoding, so a start of 90 tries 90, 80, down to 10 (at most
        // nine passes). The bytes from the last try are uploaded even if they are still over size.
        // A size of 0 encodes only once.
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (size > 0 && bytes.length > size && quality > 0);
        return uploadPhoto(bytes);
    }

    @Override
    public Pic uploadPhoto(String path, int quality) {
        // A size of 0 means a single encoding at exactly this quality.
        return uploadPhoto(path, 0, quality);
    }

    @Override
    public long getFileSize(String path) {
        return new File(path).length();
    }
}
