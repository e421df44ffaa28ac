/*
 * Holds one board's settings and answers posting-rule questions from them. Picture and text limits
 * come from pic_count_min, pic_count_max, min_post_length and the pic_size ratio list checked by
 * okSize. Display and picture flags are packed as binary digits of the decimal strings board_type
 * and pic_type. positon and show carry the board's place and visibility in the custom board list.
 */
package com.dalvonix.reddit.bean;

import com.dalvonix.util.Utils;

import java.io.Serializable;

public class Board extends BaseBean implements Serializable {

    public String title;

    public String url;

    public String icon_30;

    public String icon_75;

    public int min_post_length;

    public int pic_count_min;

    public int img_compress_ratio;
    
    public boolean post_pic;
    
    public String pic_size;
    
    /**
     * A decimal integer string whose binary digits needCrop and needCompress read as flags; it
     * must parse as an int whenever it is set.
     */
    private String pic_type;
    
    public String board_type;

    public String description;

    public Long created_utc;

    private String id;

    private String lang;

    public int pic_count_max;

    private String name;
        
    public String post_extra_type;
    
    private boolean save_pic=false;
    
    private boolean show;
    

    
    /**
     * List index rewritten by BoardsCustomAdapter.changeItem after each drag.
     */
    public int positon;
    
    public int getPositon() {
        return positon;
    }

    /**
     * True when count is outside the inclusive range pic_count_min to pic_count_max. With limits 1
     * and 9, counts 0 and 10 are out. With both limits left at 0, every positive count is out.
     */
    public boolean outOfCount(int count){
    	return count<pic_count_min || count>pic_count_max;
    }
    
    public boolean outTextLimit(int count){
    	// True when count is below min_post_length; a min_post_length of 0 means no minimum.
    	return min_post_length!=0 && count<min_post_length;
    }
    
    public void setPositon(int positon) {
        this.positon = positon;
    }


    /**
     * 计算比例
     * pic_size格式: 1:1,450,40;
     * @return
     */
    public boolean okSize(float w,float h){
    	if(!Utils.isNull(pic_size)){
	    	float size=w/h;
	    	String[] size_array=pic_size.split(";");
	    	// Each ';' entry is ratio,minWidth,tolerancePercent. For "1:1,450,40" the accepted
	    	// ratio is 0.6 to 1.4: a 500x400 image (1.25, width 500) passes, and a 400x400 image
	    	// fails on width. The first matching entry wins, and an entry missing a part throws.
	    	for(String s:size_array){
	    		String [] temp=s.split(",");
	    		String [] scaletemp=temp[0].split(":");
	    		float scale = Float.parseFloat(scaletemp[0])/ Float.parseFloat(scaletemp[1]);
	    		float floating=Float.parseFloat(temp[2])/100;
	    		float scale_max=scale+floating;
	    		float scale_min=scale-floating;
	    		if(size<scale_min || size>scale_max){
	    			continue;
	    		}
	    		// Only width is compared with the minimum; height is limited only through the
	    		// ratio.
	    		int minsize=Integer.parseInt(temp[1]);
	    		if(w<minsize){
	    			continue;
	    		}
	    		return true;
	    	}
    	}else{
    		//如果size为空说明能发布任何大小图片
    		return true;
    	}
    	return false;
    }
    
    public String sr(){
        // Cuts the first three characters and the last one, so "/r/pics/" gives "pics".
        return Utils.isNull(url) ?"": url.substring(3, url.length()-1);
    }

    /**
     * 强制显示
     * 
     * @return
     */
    public boolean forceShow() {
    	boolean display=false;
        if (!Utils.isNull(board_type)) {
            // Reads the second binary digit from the left: "6" is "110" and gives true, while "2"
            // is "10" and gives false.
            String temppic_type=Integer.toBinaryString(Integer.parseInt(board_type));
            char [] pic_type=temppic_type.toCharArray();
            display= pic_type.length>=2 && pic_type[1]=='1';
        }
        return display;
    }

    /**
     * 新出的subreddit
     * 
     * @return
     */
    public boolean newBoard() {
    	boolean bnew=false;
    	if (!Utils.isNull(board_type)) {
            String temppic_type=Integer.toBinaryString(Integer.parseInt(board_type));
            char [] pic_type=temppic_type.toCharArray();
            // Reads the leftmost binary digit: "0" gives "0" and false, while "6" gives "110" and
            // true.
            bnew= pic_type.length>=1 && pic_type[0]=='1';
        }
        return bnew;
    }
    
    /**
     * 是否需要验证
     * @return
     */
    public boolean needVerification(){
    	return Utils.isNotNull(pic_size);
    }
    
    public boolean needCrop() {
        // True when pic_type is unset. Otherwise the second binary digit decides: "3" ("11") gives
        // true, while "1" and "2" give false.
        boolean bnew=true;
        if (!Utils.isNull(this.pic_type)) {
            String temppic_type=Integer.toBinaryString(Integer.parseInt(this.pic_type));
            char [] pic_type=temppic_type.toCharArray();
            bnew= pic_type.length<2 ? false : pic_type[1]=='1';
        }
        return bnew;
    }
    
    public boolean needCompress() {
        // True when pic_type is unset. Otherwise the first binary digit decides: "0" gives false
        // and "2" gives true.
        boolean bnew=true;
        if (!Utils.isNull(this.pic_type)) {
            String temppic_type=Integer.toBinaryString(Integer.parseInt(this.pic_type));
            char [] pic_type=temppic_type.toCharArray();
            bnew= pic_type.length<1 ? false : pic_type[0]=='1';
        }
        return bnew;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon_30() {
        return icon_30;
    }

    public void setIcon_30(String icon_30) {
        this.icon_30 = icon_30;
    }

    public String getIcon_75() {
        return icon_75;
    }

    public void setIcon_75(String icon_75) {
        this.icon_75 = icon_75;
    }

    public int getMin_post_length() {
        return min_post_length;
    }

    public void setMin_post_length(int min_post_length) {
        this.min_post_length = min_post_length;
    }

    public int getPic_count_min() {
        return pic_count_min;
    }

    public void setPic_count_min(int pic_count_min) {
        this.pic_count_min = pic_count_min;
    }

    public int getImg_compress_ratio() {
        return img_compress_ratio;
    }

    public void setImg_compress_ratio(int img_compress_ratio) {
        this.img_compress_ratio = img_compress_ratio;
    }

    public boolean isPost_pic() {
        return post_pic;
    }

    public void setPost_pic(boolean post_pic) {
        this.post_pic = post_pic;
    }

    public String getBoard_type() {
        return board_type;
    }

    public void setBoard_type(String board_type) {
        this.board_type = board_type;
    }

    public String getPic_size() {
        return pic_size;
    }

    public void setPic_size(String pic_size) {
        this.pic_size = pic_size;
    }

    public String getPic_type() {
        return pic_type;
    }

    public void setPic_type(String pic_type) {
        this.pic_type = pic_type;
    }

    public Long getCreated_utc() {
        return created_utc;
    }

    public void setCreated_utc(Long created_utc) {
        this.created_utc = created_utc;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getPic_count_max() {
        return pic_count_max;
    }

    public void setPic_count_max(int pic_count_max) {
        this.pic_count_max = pic_count_max;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }


    public String getPost_extra_type() {
        return post_extra_type;
    }

    public void setPost_extra_type(String post_extra_type) {
        this.post_extra_type = post_extra_type;
    }

    public boolean isSave_pic() {
        return save_pic;
    }

    public void setSave_pic(boolean save_pic) {
        this.save_pic = save_pic;
    }

	public boolean isHybrid() {
		// Requires a non-null url; any url containing '+' counts as hybrid.
		return url.contains("+");
	}

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    

}
