/*
 * Declares listing stories for a board and acting on single stories. Each listing call returns an
 * IResultList of Story and takes an after string. listStories takes the order and time explicitly,
 * while the others are named for a fixed order. Voting comes as one VoteStoryType form plus up,
 * down and cancel shorthands, each with or without a user. Favouriting works on a thing id and
 * rating on a url with a score.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.IResultList;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.VoteStoryType;

public interface StoryMethods {

  public IResultList<Story> listStories(String board, StoryOrder order, StoryTime time,final String after);

  public IResultList<Story> listTopStories(String board, StoryTime time,final String after);

  public IResultList<Story> listTopcommentedStories(String board, StoryTime time,final String after);
  
  public IResultList<Story> listRandomStories(String board,final String after);

  public IResultList<Story> listHotStories(String board,final String after);
  
  public IResultList<Story> listNewStories(String board,final String after);
  
  public IResultList<Story> listControversialStories(String board,final String after);

  public String voteStory(VoteStoryType type, String url, final String board);
  
  public String voteStoryUp(String url, final String board);

  public String voteStoryDown(String url, final String board);

  public String voteStoryCancel(String url, final String board);
  
  public String voteStoryUp(String url, final String user, final String board);

  public String voteStoryDown(String url, final String user, final String board);

  public String voteStoryCancel(String url, final String user, final String board);
  public String favStory(String thingId);

  public String unFavStory(String thingId);
	
  public String rateStory(String url, String score);
}
