/*
 * Callback base for GenericResponseHandler: onStart, onLoadCaches and onFinish default to no-ops,
 * while subclasses must supply success and failure handling.
 */
package com.valritia.productions.gardenworld.maas.common;

import com.valritia.productions.gardenworld.maas.common.io.PssGenericResponse;

/**
 * @ClassName: LoadDatahandler
 * @Description: ajax返回值处理 
 */
public abstract class LoadDatahandler {

	public  void onStart()
	{
		
	}
	public  void onLoadCaches(String aData)
	{
		
	}
	public  void onFinish()
	{
		
	}
	public abstract void onSuccess(PssGenericResponse response);
	public abstract void onFailure(String errorId, String detailMsg);
}
