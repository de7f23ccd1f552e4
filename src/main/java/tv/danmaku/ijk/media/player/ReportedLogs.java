/*
 * Collects diagnostics for playback in three mutable records (DNS lookup, playback and the current
 * network attempt) whose public fields other code fills in directly. toString renders all three as
 * brace-wrapped name:value text, while getLogNet and getLogPlay copy network and playback fields
 * into HashMaps and return null until Logexist has been called. oneNetLogEnd archives the current
 * LogNet into a history capped at ten and starts a fresh one. clearLog resets the three records
 * and the URL, but not the Logexist flag or the history.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReportedLogs {
	/**
	 * Set once by Logexist and never reset in this class; it gates getLogNet and getLogPlay.
	 */
	public boolean LogIsnNull = false;

	public LogDNS logdns;
	public LogPlay logplay;
	public LinkedList<LogNet> mNetLogs;
	public LogNet lognet;
	/**
	 * Starts null, so toString and the "Url" map entry carry null until it is assigned; clearLog
	 * sets it to empty text.
	 */
	String URL;

	/**
	 * Also sent under the "version" key by setPlayerLogs.
	 */
	private final static  String kversion= "1.0.0";

	public void Logexist()
	{
		if(!LogIsnNull) {
			LogIsnNull = true;
		}
	}

	public String toString()
	{
		// All three records are dereferenced, so none may be null.
		StringBuilder sb = new StringBuilder(1024*4);
		sb.append("Log version:");
		sb.append(getVersion());
		sb.append("\r\n");
		sb.append("URL:");
		sb.append(getLogUrl());
		sb.append("\r\n");
		sb.append("dns log:");
		logdns.getInfo(sb);
		sb.append("play log:");
		logplay.getInfo(sb);
		// Only the current lognet is printed; entries archived in mNetLogs are not.
		sb.append("net logs:");
		lognet.getInfo(sb);
		return sb.toString();
	}
	public ReportedLogs()
	{
		logdns = new LogDNS();
		logplay = new LogPlay();
		lognet = new LogNet();
		mNetLogs = new LinkedList<LogNet>();
	}
	public void oneNetLogEnd()
	{
		mNetLogs.add(lognet);
		// Past ten entries the oldest is kept and the second-oldest dropped, so the first attempt
		// always survives. Example: adding n11 gives [n1..n11]; popping n1 and n2, then re-adding
		// n1, leaves [n1, n3..n11], size 10.
		if(mNetLogs.size() >10) {
			LogNet first = mNetLogs.pop(); // item 0 是最初的数据
			mNetLogs.pop(); // drop the second-oldest entry, keep the first one
			mNetLogs.addFirst(first);
		}
		// A new record replaces the archived one, so later field writes do not alter the history
		// entry.
		lognet = new LogNet();
	}
	public void setNetLogs(HashMap<String,String>logs)
	{
		// Keys already present in logs are overwritten.
		logs.put("ip", lognet.ip);
		logs.put("fd", lognet.fd);
		logs.put("port", lognet.port);
		logs.put("family", lognet.family);
		logs.put("sft", lognet.sft);
		logs.put("rft", lognet.rft);
		logs.put("hc", lognet.hc);
		logs.put("fs", lognet.fs);

		logs.put("reqheader", lognet.reqheader);
		logs.put("respheader", lognet.respheader);
		logs.put("location", lognet.location);
		logs.put("retrycount", lognet.retrycount);
		logs.put("referer", lognet.referer);
		logs.put("error", lognet.error);

		setNetErrorStack(logs);
	}
	/**
	 * Locks this ReportedLogs, whereas LogNet.getInfo and clearLog lock the errstack list itself.
	 */
	public synchronized void setNetErrorStack(HashMap<String,String>logs)
	{
		try {

			// Counts entries while the running character total is below 30720; the entry that
			// crosses the limit is still included. Example: lengths 20000, 15000, 5000 stop at
			// i=2, so the first two (35000 chars) are sent.
			int len = 0;
			int i = 0;
			for(;i < lognet.errstack.size() && len < 1024*30; ++i)
			{
				len += lognet.errstack.get(i).length();
			}
			// An empty stack gives i equal to size, both zero, and takes this branch; values use
			// List.toString, e.g. "[a, b]".
			if(i == lognet.errstack.size()) {
				logs.put("errstack", lognet.errstack.toString());
			} else {
				logs.put("errstack", lognet.errstack.subList(0,i).toString());

			}
		}
		catch(Exception e)
		{
			// The put is the last step, so on an exception any earlier errstack value in logs
			// stays as it was.
			e.printStackTrace();
		}
	}
	public void setPlayerLogs(HashMap<String,String>logs)
	{
		logs.put("pt", logplay.pt);
		logs.put("rt", logplay.rt);
		logs.put("et", logplay.et);
		// complete and errorinfo are not copied; acodec, vcodec and prepare go under the keys ac,
		// vc and prepared.
		logs.put("buffing", logplay.buffing.toString());
		logs.put("ft", logplay.ft);
		logs.put("mvid", logplay.mvid);
		logs.put("ac", logplay.acodec);
		logs.put("vc", logplay.vcodec);
		logs.put("prepared", logplay.prepare);
		logs.put("version", getVersion());
	}
	public static class LogPlay
	{
		public String pt ="";
		public String rt ="";
		public String et = "";
		/**
		 * A CopyOnWriteArrayList, so getInfo's for-each walks a snapshot even if items are added
		 * meanwhile.
		 */
		public List<String> buffing = new CopyOnWriteArrayList<String>();
		public String ft = "";
		public String mvid="";
		public String acodec="";
		public String vcodec="";
		/**
		 * clearLog empties this builder in place rather than replacing it, so the same object
		 * persists.
		 */
		public StringBuilder complete = new StringBuilder(128);
		public String prepare="";
        public String errorinfo="";
		/**
		 * Each field is written as {name:value} plus newline, every entry after the first prefixed
		 * by a comma; each buffing item is followed by a comma and newline.
		 */
		protected void getInfo(StringBuilder sb)
		{
			sb.append("{");
			sb.append("pt:");
			sb.append(pt);
			sb.append("}\n");

			sb.append(",{");
			sb.append("rt:");
			sb.append(rt);
			sb.append("}\n");


			sb.append(",{");
			sb.append("et:");
			sb.append(et);
			sb.append("}\n");

			sb.append(",{");
			sb.append("buffing:");
			for( String buffTime : buffing)
			{
				sb.append(buffTime);
				sb.append(",\n");
			}
			sb.append("}\n");

			sb.append(",{");
			sb.append("ft:");
			sb.append(ft);
			sb.append("}\n");

			sb.append(",{");
			sb.append("mvid:");
			sb.append(mvid);
			sb.append("}\n");

			sb.append(",{");
			sb.append("acodec:");
			sb.append(acodec);
			sb.append("}\n");

			sb.append(",{");
			sb.append("vcodec:");
			sb.append(vcodec);
			sb.append("}\n");
			
			
			sb.append(",{");
			sb.append("complete:");
			sb.append(complete);
			sb.append("}\n");
			
			sb.append(",{");
			sb.append("prepare:");
			sb.append(prepare);
			sb.append("}\n");

            sb.append(",{");
            sb.append("errorinfo:");
            sb.append(errorinfo);
            sb.append("}\n");
		}
		public String toString()
		{
			StringBuilder sb = new StringBuilder(1024);
			getInfo(sb);
			return sb.toString();
		}
		public void clearLog()
		{
			pt ="";
			rt ="";
			et = "";
			buffing.clear();
			ft = "";
			mvid="";
			acodec="";
			vcodec="";
			complete.delete(0, complete.length());
			prepare="";
            errorinfo="";
		}
	}
	public static class LogNet
	{
		public String fd = "";
		public String port = "";
		public String family = "";
		public String sft = "";
		public String rft = "";
		public String hc = "";
		public String fs = "";
		public String reqheader = "";
		public String respheader = "";
		public String retrycount = "";
		public String location = "";
		public String referer = "";
		/**
		 * Defaults to "0" rather than empty, and clearLog restores that value.
		 */
		public String error ="0";
		public String ip = "";
		public List<String> errstack = new CopyOnWriteArrayList<String>();
		protected void getInfo(StringBuilder sb)
		{
			sb.append("{fd:");
			sb.append(fd);
			sb.append("}\n");

			sb.append(",{ip:");
			sb.append(ip);
			sb.append("}\n");

			sb.append(",{port:");
			sb.append(port);
			sb.append("}\n");

			sb.append(",{family:");
			sb.append(family);
			sb.append("}\n");

			sb.append(",{sft:");
			sb.append(sft);
			sb.append("}\n");

			sb.append(",{rft:");
			sb.append(rft);
			sb.append("}\n");

			sb.append(",{fs:");
			sb.append(fs);
			sb.append("}\n");

			sb.append(",{reqheader:");
			sb.append(reqheader);
			sb.append("}\n");

			sb.append(",{respheader:");
			sb.append(respheader);
			sb.append("}\n");

			sb.append(",{location:");
			sb.append(location);
			sb.append("}\n");

			sb.append(",{retrycount:");
			sb.append(retrycount);
			sb.append("}\n");

			sb.append(",{referer:");
			sb.append(referer);
			sb.append("}\n");

			sb.append(",{error:");
			sb.append(error);
			sb.append("}\n");
			
			sb.append(",{hc:");
			sb.append(hc);
			sb.append("}\n");


            sb.append(",{errstack:");
			 // Holding the list's lock keeps clearLog, which takes the same lock, from emptying
			 // the list between the size check and get.
			 synchronized(errstack) {
				 for (int i = 0; i < errstack.size(); ++i) {
                     sb.append(errstack.get(i));
                     sb.append(",");
                     sb.append("\n");
                 }
				 sb.append("}\n");
			 }
            
		}

		
		public String toString()
		{
			StringBuilder sb = new StringBuilder(1024);
			getInfo(sb);
			return sb.toString();
		}
		public void clearLog()
		{
			fd = "";
			ip = "";
			port = "";
			family = "";
			sft = "";
			rft = "";
			hc = "";
			fs = "";

			respheader = "";
			reqheader = "";
			location = "";
			retrycount = "";
			referer = "";
			error = "0";

			synchronized(errstack) {
				errstack.clear();
			}
		}
	}

	/**
	 * Package-private record of one host lookup; the constructor repeats the empty defaults of the
	 * field initializers.
	 */
	static class LogDNS
	{
		public LogDNS()
		{
			from = "";
			st = "";
			et = "";
			parser = "";
			host = "";
			ip = "";
		}
		public String from = "";
		public String st = "";
		public String et = "";
		public String parser = "";
		public String host = "";
		public String ip = "";
		
		protected void getInfo(StringBuilder sb)
		{
			sb.append("{from:");
			sb.append(from);
			sb.append("}\n");

			sb.append(",{st:");
			sb.append(st);
			sb.append("}\n");

			sb.append(",{et:");
			sb.append(et);
			sb.append("}\n");

			sb.append(",{parser:");
			sb.append(parser);
			sb.append("}\n");

			sb.append(",{host:");
			sb.append(host);
			sb.append("}\n");

			sb.append(",{ip:");
			sb.append(ip);
			sb.append("}\n");
		}

		public String toString()
		{
			StringBuilder sb = new StringBuilder(1024);
			getInfo(sb);
			return sb.toString();
		}

		public void clearLog()
		{
			from = "";
			st = "";
			et = "";
			parser = "";
			host = "";
			ip = "";
		}
	}

	/**
	 * On success the map also carries "Url", whose value may be null.
	 */
	public HashMap<String,String> getLogNet()
	{
		HashMap<String,String> hmNetLog = new HashMap<String,String>();
		if(LogIsnNull) {
		    setNetLogs(hmNetLog);
		    hmNetLog.put("Url",getLogUrl());
		    return hmNetLog;
		}
		return null;
	}

    /**
     * Returns the full toString text covering DNS, playback and current network data.
     */
    public String getPlayLog()
    {
        return toString();
    }
	public HashMap<String,String> getLogPlay()
	{
		HashMap<String,String> hmPlayLog = new HashMap<String,String>();

		// Like getLogNet, yields null until Logexist has been called.
		if(LogIsnNull) {
			setPlayerLogs(hmPlayLog);
			return hmPlayLog;
		}
		return null;
	}
	public String getLogUrl()
	{
		return URL;
	}
	/**
	 * LogIsnNull stays true and mNetLogs keeps its entries.
	 */
	public void clearLog()
	{
		logdns.clearLog();
		lognet.clearLog();
		logplay.clearLog();
		URL ="";	
	}

	public String getVersion()
	{
		return kversion;
	}
}
