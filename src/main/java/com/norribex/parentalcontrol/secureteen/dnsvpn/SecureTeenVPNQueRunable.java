/*
 * Handles one queued packet: it checks the stored URL and browser event with BrowserBlockChecker,
 * then writes the packet bytes to VpnImpl.out. Any failure is logged, and nothing further is done
 * for that packet.
 */
package com.norribex.parentalcontrol.secureteen.dnsvpn;

import android.content.Context;

import com.norribex.parentalcontrol.secureteen.service.BrowserBlockChecker;
import com.norribex.parentalcontrol.secureteen.support.DebugLog;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

public class SecureTeenVPNQueRunable implements Runnable {
	
	private static final String LOG_TAG = "threadpool";
	private Context appContext=null;
	StringBuilder debugString= new StringBuilder();
	private boolean cmdDownload = false;
	private String myURL = "";
	private String browserEvent = "";
	
	FileOutputStream out=null;
	ByteBuffer packet=null;
	int length=0;
	int taskNumber;
	public SecureTeenVPNQueRunable(Context appContext,
			ByteBuffer packet, int length,
			FileOutputStream out,
			boolean cmdDownload,
			int taskNumber,
			String url,
			String submitUrl,
			String browserEvent) {
		this.cmdDownload = cmdDownload;
		this.appContext=appContext;
		this.length=length;
		this.packet = packet;
		this.out=out;
		this.taskNumber=taskNumber;
		this.browserEvent=browserEvent;
		this.myURL=url;
		DebugLog.log(LOG_TAG, "New task Queed!" + taskNumber);
		DebugLog.log(LOG_TAG, "New task length!" + length);
	}

	@Override
	public void run() {
		try{
			DebugLog.log(LOG_TAG, "SecureTeenVPNQueRunable starting the ndkProcessPacket!" + Thread.activeCount());
			
	    	BrowserBlockChecker blockCheck = new BrowserBlockChecker(true);
	    	// getFD can throw IOException, which is caught below before any write.
	    	DebugLog.log(LOG_TAG, "SecureTeenVPNQueRunable hold starting the ndkProcessPacket out done!" + VpnImpl.out.getFD().valid());
	    	
			DebugLog.log(LOG_TAG, "SecureTeenVPNQueRunable hold url found hold action !" + myURL);
	    	
			// A null result would throw on equalsIgnoreCase and send the packet to the catch.
			String blockResult = blockCheck.check(myURL, browserEvent, true);
			DebugLog.log(LOG_TAG, "SecureTeenVPNQueRunable after result found hold action !" + blockResult);
			
			// A blocked result forwards only the first 5 bytes, not all length bytes. Both
			// branches write to the shared VpnImpl.out, not to the stream passed in.
			if(blockResult.equalsIgnoreCase(BrowserBlockChecker.BLOCKED_RESULT)){
				VpnImpl.out.write(packet.array(), 0, 5);
			}else{
				// Reads from index 0 of the backing array, so the buffer must be array-backed with
				// length no larger than that array; otherwise the write throws and is logged.
				VpnImpl.out.write(packet.array(), 0, length);
			}
			
			// clear resets position and limit but keeps the bytes; it is skipped if a write
			// throws.
			packet.clear();
		}
		catch(Exception ex){
			DebugLog.log(LOG_TAG,"Exception starting the ndkProcessPacket done!" + ex.toString());
		}
	}
}
