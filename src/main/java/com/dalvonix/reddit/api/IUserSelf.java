/*
 * Declares the current user's actions on top of IUser: login, automatic login, logout, following,
 * public-info edits, password recovery and change, registration, email verification and
 * third-party binding. It also covers posting, reporting and deleting stories, and posting
 * comments. login and autoLogin return nothing, selfPublicInfo returns a boolean, and every other
 * method declared here returns a String.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.util.PostData;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IUserSelf extends IUser{
    
    String logout();
    
    String deleteStory(String url);
    
    boolean selfPublicInfo(final String user);
    
    String updatePublicInfo(final List<NameValuePair> publicInfo);
    
    String findPasswordByName(final String username);
    
    String findPasswordByEmail(final String email);
    
    String findPassword(final String code);
    
    String followUser(final String username);
    
    String unFollowUser(final String username);
    
    void autoLogin();
    
    void login(final String username, final String password);
    
    public String postStory(String board, final String title, final PostData postData);
    
    public String postComment(String parent_id, String text, final String uh, final String thingId);
    
    /**
     * Takes the same inputs as the four-argument postComment, plus a latitude and longitude.
     */
    public String postComment(String parent_id, String text, final String uh, final String thingId, double lat, double lng);
    
	public String reportStory(final String url);

	public String regist(RedditUser user);
	
	//邮箱验证
	public String verEmail(String email, String verCode);
	
	//第三方绑定
	public String bind3rdParty(String account, String password, String key,String secret);
	
	//修改密码
	public String updatePassword(String old_pwd,String new_pwd,String reson,String captcha);


}
