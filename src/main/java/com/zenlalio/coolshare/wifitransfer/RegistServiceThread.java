/*
 * Thread whose run does nothing, so starting it has no effect.
 */
package com.zenlalio.coolshare.wifitransfer;

public class RegistServiceThread extends Thread{

	@Override
	public void run() {
	}

	
}
