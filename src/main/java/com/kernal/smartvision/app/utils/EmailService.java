/*
 * Sends a feedback message to a remote SOAP 1.1 service and returns the numeric code it answers
 * with, which callers read as success when it is 0.
 */
package com.kernal.smartvision.app.utils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class EmailService {
	/**
	 * Static, so every call shares it; each call overwrites it, and any exception resets it to 1,
	 * the failure value.
	 */
	private static  int result = 1;
	
	
	public static int sendFeedbackEmail(String subject,String content,String contact,String note){
				
		try{
			
			String nameSpace = "http://webservice.example/";
			String methodName = "doEmailforAndroid";	
			SoapObject rpc = new SoapObject(nameSpace, methodName);
			rpc.addProperty("subject", subject);
			rpc.addProperty("content",content);
			rpc.addProperty("contact", contact);
			
			
			
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.bodyOut = rpc;
			// Both assignments set the same request object as the outgoing body.
			envelope.setOutputSoapObject(rpc);
			
			// The endpoint comes from the "feedback.service.url" system property and falls back to
			// the built-in address when that property is unset.
			String url = System.getProperty("feedback.service.url", "http://203.0.113.10:80/emailServer/emailService?");					
			HttpTransportSE androidHttpTransport = new HttpTransportSE(url);
			androidHttpTransport.call(null, envelope);			
			SoapObject responseBody = (SoapObject) envelope.bodyIn;
				String resultStr = responseBody.getProperty("result").toString();
				// A missing "result" property or non-numeric text throws here and lands in the
				// catch below.
				result =Integer.valueOf(resultStr);								
			}
			catch(Exception e)
			{
				result = 1;
			}  
				
			return result;
		}
		
	
}
