/*
 * Calls RedditClient through app.reddit against the forum server from AppTest, then reads the
 * results back from the server's users, stories and reports maps. Each test starts signed out, and
 * login sets the user that later calls act as. Methods that return a String give an error code,
 * with null for success. The score, names and user helpers read a listing or build registration
 * input for the assertions.
 */
package com.dalvonix.reddit.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalvonix.reddit.AppTest;
import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.VoteStoryType;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class ClientTest extends AppTest {
    /**
     * Path of story t3_2: favouring and reporting it are checked under that name.
     */
    private static final String URL = "/r/funny/comments/2/";

    @Test
    public void listingsOrderAndPage() {
        RedditClient client = app.reddit;
        // The first hot page holds three stories. Its after value, passed to listStories, gives
        // the remaining two.
        IResultList<Story> hot = client.listHotStories("funny", null);
        assertEquals(List.of("t3_5", "t3_1", "t3_4"), names(hot));
        assertEquals(List.of("t3_2", "t3_3"), names(client.listStories("funny", StoryOrder.HOT, StoryTime.ALL, hot.after)));
        assertEquals(List.of("t3_1", "t3_2", "t3_3"), names(client.listNewStories("funny", null)));
        assertEquals(List.of("t3_2", "t3_1", "t3_4"), names(client.listTopcommentedStories("funny", StoryTime.ALL, null)));
        assertEquals(List.of("t3_3", "t3_5", "t3_1"), names(client.listControversialStories("funny", null)));
        assertEquals(List.of("t3_1", "t3_2"), names(client.listTopStories("funny", StoryTime.HOUR, null)));
        // Only the count of random stories is checked, because their order may vary.
        assertEquals(3, client.listRandomStories("funny", null).size());
    }

    @Test
    public void votesCountOncePerUser() {
        // Signed out, a vote gets USER_REQUIRED.
        assertEquals("USER_REQUIRED", app.reddit.voteStoryUp(URL, "funny"));
        app.reddit.login("alice", "secret1");
        assertNull(app.reddit.voteStoryUp(URL, "funny"));
        // alice's second up vote is not counted again: the score goes from 3 to 4 only once. Her
        // down vote moves it from +1 to -1 (4 to 2), and cancelling brings it back to 3.
        app.reddit.voteStoryUp(URL, "funny");
        assertEquals(4, score());
        app.reddit.voteStoryDown(URL, "funny");
        assertEquals(2, score());
        app.reddit.voteStoryCancel(URL, "funny");
        assertEquals(3, score());
        // The overload with a name votes as that user alongside alice. alice's UP makes 4, bob's
        // up makes 5, his down makes 3, and his cancel makes 4.
        app.reddit.voteStory(VoteStoryType.UP, URL, "funny");
        app.reddit.voteStoryUp(URL, "bob", "funny");
        assertEquals(5, score());
        app.reddit.voteStoryDown(URL, "bob", "funny");
        assertEquals(3, score());
        app.reddit.voteStoryCancel(URL, "bob", "funny");
        assertEquals(4, score());
        // A path with no story gives NOT_FOUND.
        assertEquals("NOT_FOUND", app.reddit.voteStoryUp("/r/none/", "funny"));
    }

    @Test
    public void favouritesAndRatings() {
        app.reddit.login("alice", "secret1");
        assertNull(app.reddit.favStory("t3_2"));
        // Favourites and ratings are checked on the server's record for alice, not through the
        // client.
        assertTrue(forum.users.get("alice").favs.contains("t3_2"));
        assertNull(app.reddit.unFavStory("t3_2"));
        assertFalse(forum.users.get("alice").favs.contains("t3_2"));
        assertNull(app.reddit.rateStory(URL, "4"));
        assertEquals("4", forum.users.get("alice").rates.get(URL));
    }

    @Test
    public void registerAndVerify() {
        // The check order is: "Alice" clashes with the existing alice, then "d!" is refused as a
        // name, then "dave" as an email. bob's email is already taken, and "abc" is too short.
        // Only the last call registers dave.
        assertEquals("USERNAME_TAKEN", app.reddit.regist(user("Alice", "secret9", "a@example.org")));
        assertEquals("BAD_USERNAME", app.reddit.regist(user("d!", "secret9", "a@example.org")));
        assertEquals("BAD_EMAILS", app.reddit.regist(user("dave", "secret9", "dave")));
        assertEquals("EMAIL_TAKEN", app.reddit.regist(user("dave", "secret9", "bob@example.org")));
        assertEquals("TOO_SHORT", app.reddit.regist(user("dave", "abc", "dave@example.org")));
        assertNull(app.reddit.regist(user("dave", "secret9", "dave@example.org")));
        assertEquals("BAD_CODE", app.reddit.verEmail("dave@example.org", "x"));
        // The verification code is read straight from the server's record for dave.
        assertNull(app.reddit.verEmail("dave@example.org", forum.users.get("dave").code));
        app.reddit.login("dave", "secret9");
        assertEquals("dave", app.reddit.getUsername());
        // bind3rdParty with an unknown account gives WRONG_PASSWORD, while "acct" binds.
        assertEquals("WRONG_PASSWORD", app.reddit.bind3rdParty("nobody", "pw", "k", "s"));
        assertNull(app.reddit.bind3rdParty("acct", "pw", "k", "s"));
    }

    @Test
    public void passwordsAndProfile() {
        // carol has no email, so both lookups give NO_EMAIL_FOR_USER.
        assertEquals("NO_EMAIL_FOR_USER", app.reddit.findPasswordByName("carol"));
        assertEquals("NO_EMAIL_FOR_USER", app.reddit.findPasswordByEmail("nobody@example.org"));
        assertNull(app.reddit.findPasswordByEmail("alice@example.org"));
        // findPasswordByEmail stores a reset token on alice's record. findPassword with that token
        // replaces her password, so logging in with secret1 leaves no user.
        assertNull(app.reddit.findPassword(forum.users.get("alice").reset));
        app.reddit.login("alice", "secret1");
        assertNull("the old password is gone", app.reddit.getUsername());
        app.reddit.login("bob", "secret2");
        // updatePassword checks the old password before the length of the new one.
        assertEquals("WRONG_PASSWORD", app.reddit.updatePassword("nope", "secret7", "", ""));
        assertEquals("TOO_SHORT", app.reddit.updatePassword("secret2", "abc", "", ""));
        assertNull(app.reddit.updatePassword("secret2", "secret7", "", ""));
        assertTrue(app.reddit.selfPublicInfo("bob"));
        assertFalse(app.reddit.selfPublicInfo("nobody"));
        // The public info goes to the server as name-value pairs and is stored on bob's record.
        assertNull(app.reddit.updatePublicInfo(List.of(new BasicNameValuePair("city", "Oslo"))));
        assertEquals("Oslo", forum.users.get("bob").info.getString("city"));
    }

    @Test
    public void deleteAndReport() {
        app.reddit.login("bob", "secret2");
        // bob may not delete t3_2, but he may report it, and the server counts one report. The
        // delete of story 1 succeeds, and the story leaves the new listing.
        assertEquals("NOT_ALLOWED", app.reddit.deleteStory(URL));
        assertNull(app.reddit.reportStory(URL));
        assertEquals(Integer.valueOf(1), forum.reports.get("t3_2"));
        assertNull(app.reddit.deleteStory("/r/funny/comments/1/"));
        assertFalse(names(app.reddit.listNewStories("funny", null)).contains("t3_1"));
    }

    private int score() {
        // Finds URL's story in the new listing. get() throws if it is missing.
        return app.reddit.listNewStories("funny", null).stream().filter(s -> URL.equals(s.url)).findFirst().get().score;
    }

    private static List<String> names(List<Story> stories) {
        return stories.stream().map(Story::getName).collect(Collectors.toList());
    }

    private static RedditUser user(String name, String password, String email) {
        RedditUser user = new RedditUser();
        user.name = name;
        user.password = password;
        user.email = email;
        return user;
    }
}
