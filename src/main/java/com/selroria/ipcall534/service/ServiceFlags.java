/*
 * Holds one process-wide flag, created lazily and guarded by synchronized methods, that
 * MsgDlgService raises before a system dial and StartReceiver reads and clears.
 */
package com.selroria.ipcall534.service;

public class ServiceFlags {
	static ServiceFlags instance;
	
	boolean sysCall = false;
    
	//use a singleton
	public static synchronized ServiceFlags getInstance(){
		if (instance == null) {
			instance = new ServiceFlags();
		}
		
		return instance;
	}
	
	public ServiceFlags(){}
	
	public synchronized boolean isSysCall(){
		return sysCall;
	}
	
	//set the flag
	public synchronized void markSysCall(boolean val){
		sysCall = val;
	}
}
