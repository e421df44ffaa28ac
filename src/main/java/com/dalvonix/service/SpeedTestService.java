/*
 * Runs on the IntentService worker thread. It loads the JSON configuration from the disk cache, or
 * over HTTP when the cache does not hold JSON, then copies its host lists, upload URL, ports,
 * update flag and text limit into the AWConf application object. Along the way it times a GET of a
 * fixed icon on each host and stores the fastest as the fast host. onCreate sets conf before
 * onHandleIntent runs.
 */
package com.dalvonix.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.conf.AWConf;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.HttpUtils;
import com.dalvonix.util.Utils;

/**
 * @Description 获取配置,测试各host的速度,选出最快的host<br><br>
 * <p>
 * 测速资源:<br>
 * /dashboard/speedtest_speedtest.ico<br>
 * 
 */
public class SpeedTestService extends IntentService {

	/**
	 * The application object, which must be an AWConf; parserJson writes every parsed setting into
	 * it.
	 */
	private AWConf conf;

	public SpeedTestService() {
		// 工作线程名
		super("SpeedTestService");
	}

	/**
	 * Each call queues one more full load and speed test on the worker thread.
	 */
	public static void start(Context context){
		Intent s = new Intent(context, SpeedTestService.class);
		context.startService(s);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		conf = (AWConf) getApplication();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		AWLog.d("start:SpeedTestService");
		String cache_file_name = "conf_dalvonix";
		String json = DiskCache.get(cache_file_name);
		boolean cached = Utils.isJson(json);
		// A cache entry that is missing or not JSON triggers a network fetch tagged with the
		// client tag.
		if(!cached){
			AWLog.d("SpeedTestService:start");
			json = HttpUtils.get( "https://conf.vendor.example/conf?app="+conf.getClientTag());
		}
		if(Utils.isJson( json )){
			parserJson( json,conf.getClientLang() );
			// Only a freshly fetched response is written back, so a cached copy is not rewritten
			// on each run; nothing is stored when the response is not JSON.
			if(!cached)
			DiskCache.put(cache_file_name, json.getBytes(),1*24*60*60L);		//缓存一天
		}
	}

	/**
	 * 依次请求各host,返回耗时最短的host
	 * 
	 * @param hosts
	 * @return
	 */
	private String testSpeed(String[] hosts) {
		if(hosts != null){
			long time = 0;
			String fastHost = null;
			for(String host : hosts){
				String url;
				if(host.contains( "http:" )){
					url = host + "/dashboard/speedtest_speedtest.ico";
				}else{
					url = "http://" + host + "/dashboard/speedtest_speedtest.ico";
				}
					// Timing covers the whole request. A result that Utils.isNotNull rejects
					// leaves durTime at 0, so that host is skipped. time == 0 means no host has
					// succeeded yet, so later hosts must be strictly faster: 120 ms then 80 ms
					// picks the second.
					long l = System.nanoTime();
					String result = HttpUtils.get(url);
					long durTime = 0;
					if(Utils.isNotNull(result)){
						durTime = System.nanoTime() - l;
					}
					if (durTime != 0) {
						AWLog.i("host:" + host + ">time:" + durTime);
						if(time==0 || durTime < time){
							time = durTime;
							fastHost = host;
						}
				}
			}
			if(fastHost != null && !fastHost.startsWith( "http://" )){
				fastHost = "http://"+fastHost;
			}
			AWLog.i("SpeedTestService:>>fast host:"+fastHost);
			return fastHost;
		}
		return null;
	}
	
	/**
	 * 解析配置并测试速度
	 * @param json
	 * @param lang
	 */
	public void parserJson(String json, String lang){
		JSONObject jObject = JSON.parseObject(json);
		String gfwHosts = jObject.getString("gfw_hosts");
		conf.initPicasaGFWHosts(splitUrl(gfwHosts,";"));
		String ips = jObject.getString("hosts_"+lang);
		conf.initRedditHosts(splitUrl(ips,","));
		String rewirte_img_hosts_str = jObject.getString("rewrite_img_hosts");
		conf.initRewrite_img_hosts(splitUrl(rewirte_img_hosts_str, ","));
		String  imageuploads= jObject.getString("image_upload_url_"+lang);
		conf.initImageUploadUrl(imageuploads);
		// 格式为 host:port,host:port
		String baddit_ips = jObject.getString("baddit_new_ips_"+lang);
		// Each entry must be host:port with an integer port: "a.example:8080,b.example:443" gives
		// hosts [a.example, b.example] and ports [8080, 443]. An entry without a colon or with a
		// non-numeric port throws, and the settings after it are not applied.
		String[] jbaddit_hosts = Utils.isNull(baddit_ips) ? new String[0] : baddit_ips.split(",");
		String[] badditHosts = new String[jbaddit_hosts.length];
		int[] badditPorts = new int[jbaddit_hosts.length];
		for (int i = 0; i < jbaddit_hosts.length; i++) {
			String[] baddit_host = jbaddit_hosts[i].split(":");
			badditHosts[i] = baddit_host[0];
			badditPorts[i] = Integer.parseInt(baddit_host[1]);
		}  
		conf.initBadditHosts(badditHosts);
		conf.initBadditPorts(badditPorts);
		conf.initSendCheckUpdate(jObject.getIntValue("isallow_checkupdate"));
		// 从host中选出最快的
		conf.initFastHost( testSpeed( conf.getRedditHosts() ));
		String limit = jObject.getString( "body_text_limit" );
		if(Utils.isNotNull( limit ))
		conf.initBodyTextLimit( Integer.valueOf( limit ) );
	}
	
	private String[] splitUrl(String url, String regular){
		String[] urls;
		if(Utils.isNull( url )){
			urls = null;
		}else{
			urls = url.split(regular);
			for(int i=0;i<urls.length;i++){
				
				if(!urls[i].startsWith( "http://" )){
					urls[i] = "http://"+urls[i];
				}
			}
		}
		return urls;
	}
}
