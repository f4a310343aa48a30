/*
 * Holds a SOAP namespace and a WSDL URL built once from Constants.NKHOST.
 */
package com.valritia.productions.gardenworld.maas.config;

public class NKWebServiceConifg {
	
	public static final String NAMESPACE="http://webservices.nk.gardenworld.productions.valritia.com/";
	public static final String URL=Constants.NKHOST+"/services/GenericRequestWebService?wsdl";
	
}
