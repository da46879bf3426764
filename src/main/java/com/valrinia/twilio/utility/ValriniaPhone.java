/*
 * Wraps the Twilio Client SDK to place, receive, accept, reject and end voice calls. The
 * constructor initializes the SDK, or calls onInitialized directly if it is already initialized.
 * That starts GetAuthToken, which downloads a capability token for the caller name; its
 * onPostExecute hands the token to setCapabilityToken. setCapabilityToken creates the Device and
 * registers a PendingIntent that opens ReceiveTwilioCallScreenActivity for incoming calls. The
 * current and pending Connection are static, so status, acceptCall, rejectCall and ignoreCall act
 * on the same call whichever instance is used. disconnect clears the shared CALL_ACTIVE flag and
 * sends a local "twilio" broadcast, and finalize releases the device.
 */
package com.valrinia.twilio.utility;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.valrinia.activity.ReceiveTwilioCallScreenActivity;
import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.PresenceEvent;
import com.twilio.client.Twilio;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ValriniaPhone extends Activity implements Twilio.InitListener, DeviceListener, ConnectionListener {
    
    private static final String TAG = "ValriniaPhone";

    /**
     * Incoming connection held until acceptCall or ignoreCall consumes it; static, so every
     * instance shares it.
     */
    public static Connection pendingConnection;    
    /**
     * Current call, static so status() can read it without an instance; set by both connect
     * methods, handleIncomingConnection and acceptCall, and cleared by disconnect, rejectCall and
     * onStopListening.
     */
    public static Connection connection;
    /**
     * Null until setCapabilityToken, refreshDevicePhone, connect(String) or
     * handleIncomingConnection creates it from a capability token.
     */
    private Device device;
    /**
     * Incoming-call intent given to the device; request code 0 with FLAG_UPDATE_CURRENT means each
     * rebuild updates the same pending intent instead of adding another.
     */
    PendingIntent pendingIntent ;
    /**
     * Client name appended to the authorization URL in onInitialized.
     */
    String caller = null; 
    private Context context; 

    /**
     * Reports DISCONNECTED when no call is held, otherwise the SDK's state for the shared
     * connection.
     */
    public static Connection.State status(){
    	Connection.State statusHere = Connection.State.DISCONNECTED; 
        if (connection != null) {           
         statusHere = connection.getState();       
        }      
     return statusHere;
    }
     /**
      * context and caller are assigned first because onInitialized may run synchronously from this
      * constructor and needs both.
      */
     public ValriniaPhone(Context con,String logger) {
    	 context = con;
    	 caller = logger;

                 // The SDK reports back through this listener's onInitialized or onError; when
                 // already initialized, onInitialized is invoked directly so the token download
                 // still starts.
                 if(!Twilio.isInitialized()){
                     Twilio.initialize(con, this);
                     Log.d("twilio", "initialingg" + DateFormat.getDateTimeInstance().format(new Date()));
                 }else {
                 	Log.d("twilio", "already initialized" + DateFormat.getDateTimeInstance().format(new Date()));
                 	onInitialized();
                 }
           
    }
    @Override
    public void onInitialized() {
    	  try {
    		  Log.d(TAG, "Twilio SDK is ready    " + Constants.GetAuthToken2 + caller ); 
    		    
    		      // For caller 12_7_33_0_0 the request goes to SERVER_URL +
    		      // voicetwiml/TwilioAuthorization.aspx?clientname=12_7_33_0_0; the device is
    		      // created only after this download completes.
    		      new GetAuthToken().execute(Constants.GetAuthToken2 + caller);
    		      
    		  
    		}catch(Exception e)
    		{
    			 Log.e(TAG, "Failed to initialize auth token and setting incoming intent: " + e.getLocalizedMessage());        
    			 disconnect();
    			  this.finalize();
    		}
       
    }
    
    
    
    /**
     * Requires device to be non-null, since it is used without a check.
     */
    public void connect(){    	
         	
                connection = device.connect(null, null);
                if (connection == null) {
                    Log.w(TAG, "Failed to create first new connection");
                }
            
    }
    
    /**
     * Places a call to the given number, creating the device first if needed.
     */
    public boolean connect(String number) {
    	// Stays false and is returned only when no connection exists after the connect attempt.
    	boolean result = false;
    	// Parameters sent with the outgoing call: the dialled number plus the caller id and name
    	// held in the shared constants.
    	Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("To", number);
        parameters.put("PersonId",com.valrinia.util.Constants.CALLER_ID);
        parameters.put("FullName",com.valrinia.util.Constants.CALLER_NAME);
        try
        {
        
        	
        	 // With a device, connect at once; otherwise build one from the stored token first and
        	 // register the incoming-call intent, as setCapabilityToken does.
        	 if(device  != null){
            	 connection = device.connect(parameters, null);
                 Log.d(TAG, "twilio device connecting for call............................");
             }else{
                 Log.d(TAG, "twilio device not found to call");
                 
                 // Without a usable stored token, only a toast is shown and no device is created.
                 if(com.valrinia.util.Constants.checkString(com.valrinia.util.Constants.CAPABILITY_TOKEN))
                   {
                      device = Twilio.createDevice(com.valrinia.util.Constants.CAPABILITY_TOKEN, this);
                      connection = device.connect(parameters, null);
                      
                      Intent intent = new Intent(context, ReceiveTwilioCallScreenActivity.class);
                      pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                      device.setIncomingIntent(pendingIntent);
                   }else
                   {
                     Toast.makeText(context, "Token auth with SIP expired", Toast.LENGTH_SHORT).show();
                   }
                   
             }
             // The only false return; every other path, including the exception path, returns
             // true.
             if (connection == null) {
             Log.w(TAG, "Failed to create new connection");
             return result;
         }
        }catch(Exception e)
        {
        	e.printStackTrace(); 
            disconnect();
            this.finalize();
        }
         
    return true;
    }

    /**
     * Disconnect after call end. 
     */
    public void disconnect() {
        // Does nothing without a current call, so the flag change and broadcast happen only when a
        // call is actually ended.
        if (connection != null) {
        	com.valrinia.util.Constants.CALL_ACTIVE = false;
            connection.disconnect();
            Log.d("safecabphone", "disconnectedddddddddddddddddddddddd");
            // Clearing the field makes status() report DISCONNECTED afterwards.
            connection = null;
            // Local broadcast with action "twilio" lets receivers inside the app react to the call
            // ending.
            Intent intent = new Intent("twilio");
          LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }
    
    /**
     * Creates a device from the stored token only when none exists.
     */
    public void refreshDevicePhone(Context con){
    	try{
    		if(device == null){
    			 device = Twilio.createDevice(com.valrinia.util.Constants.CAPABILITY_TOKEN, this);
    			 Intent intent = new Intent(con, ReceiveTwilioCallScreenActivity.class);
                 pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                 device.setIncomingIntent(pendingIntent);
                     System.out.println("creating devuiceeeeeeeeeeeeeee");
    		}
    	}catch(Exception e){
    		 // On failure this instance is torn down and replaced by a new shared phone, whose
    		 // constructor begins a fresh token download.
    		 Log.e(TAG, "Failed to refresh device: " + e.getLocalizedMessage());        
    	      disconnect();
    	      this.finalize();
    		   // Client name is businessId_driverId_personId_0_0, for example 12_7_33_0_0 for
    		   // business 12, driver 7 and person 33.
    		   ValriniaPhone phone =  new ValriniaPhone(context, com.valrinia.util.Constants.USER_MODEL.getBusinessId() + "_" + com.valrinia.util.Constants.USER_MODEL.getDriverId() + "_" + com.valrinia.util.Constants.USER_MODEL.getPersonId()+"_0_0"); 
    		   // Stored in the shared constant so other code picks up the replacement instance.
    		   com.valrinia.util.Constants.phone = phone;
    	}
    	
    }
    

    /**
     * This implementation is used for device lister.
     * 
     * @param inDevice
     */
    @Override
    public void onStartListening(Device inDevice) {
        Log.d(TAG, "Device is now listening for incoming connections");
        // Gets called when your device has started listening for
        // incoming connections
    }

    /**
     * This implementation is used to show stop listening for connection.
     * 
     * @param inDevice
     */
    @Override
    public void onStopListening(Device inDevice) {
        Log.d(TAG, "Device is no longer listening for incoming connections");
        // Gets called when your device has stopped listening for incoming
        // connections
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }

    /**
     * This implementation is used to show stop listening for connection
     * when the device stopped because of an error.
     * 
     * @param inDevice
     * @param inErrorCode
     * @param inErrorMessage
     */
    @Override
    public void onStopListening(Device inDevice, int inErrorCode, String inErrorMessage) {
        Log.i(TAG, "Device is no longer listening for incoming connections due to error " + inErrorCode + ": "
                + inErrorMessage);
        // Acts only while a call is held: the call is ended, then finalize releases the device.
        if (connection != null) {
            connection.disconnect();
            connection = null;
            disconnect();
            this.finalize();
        }
    }

    /**
     * Handles an incoming connection and keeps it as the pending connection.
     * 
     * @param inDevice
     * @param inConnection
     */
    public void handleIncomingConnection(Device inDevice, Connection inConnection) {
        // Ends any current call, then stores the incoming connection as both pending and current,
        // so acceptCall can accept it and rejectCall can reject it.
        Log.i(TAG, "Device received incoming connection");
                 
        
       
        if (connection != null) {
            connection.disconnect();
            
        }
       
      // Creates a device only when none was passed in and a usable token is stored; no incoming
      // intent is registered on this path.
      if((inDevice == null) && com.valrinia.util.Constants.checkString(com.valrinia.util.Constants.CAPABILITY_TOKEN))
      {
         device = Twilio.createDevice(com.valrinia.util.Constants.CAPABILITY_TOKEN, this);
      }
             
        // A null connection only produces a toast and leaves both connection fields unchanged.
        if(inConnection == null)
        {
        	Toast.makeText(context, "Incoming Call  accepted", Toast.LENGTH_SHORT).show();
        }else{
        	
        	
        	// Static fields written through this; both end up referencing the same incoming
        	// connection.
        	this.pendingConnection = inConnection;
            this.connection = pendingConnection;
        	
        
                System.out.println("intent isssssssssssssssssssssssss   " + pendingIntent);  
        }
    }
   
  
     public void acceptCall()
    {
    	// No-op without a pending call; otherwise the pending connection becomes current and is
    	// accepted.
    	if (pendingConnection != null) {
            connection = pendingConnection;
            pendingConnection = null;
            
            connection.accept();
        }
    }
     
     public void rejectCall()
     {
     	             // Rejects whatever is current, which after handleIncomingConnection is the
     	             // incoming call; pendingConnection is left as it was.
     	             if (connection != null) {
     	              connection.reject();
     	              connection = null;
     	          }
     }
     
    public void ignoreCall()
    {
        // Ignores only the pending connection; connection may still reference the same object if
        // handleIncomingConnection set both.
        if (pendingConnection != null) {
            pendingConnection.ignore();
            pendingConnection = null;
        }
    }
    
    /**
     * Set Capability Token
     * @param token
     */
    public void setCapabilityToken(String token){
    	 // Always creates a new device and replaces the reference to any earlier one; any
    	 // exception from device or intent setup is only logged.
    	 try {
           device = Twilio.createDevice(token, this);
           Intent intent = new Intent(context, ReceiveTwilioCallScreenActivity.class);
           pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
           device.setIncomingIntent(pendingIntent);
          
                 System.out.println("setting tokennnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn"); 
                 
 			
           } catch (Exception e) {
               
               Log.e(TAG, "Device couldn't start due to invalid token or pending intent do not work " + e.getLocalizedMessage());
           }
    	
    }
    
    /**
     * This class is extended from asynctask to get auth token.
     */
    private class GetAuthToken extends AsyncTask<String, Void, String> {
        

        @Override
        protected String doInBackground(String... params) {

             try {
                 
                 // Saved in the shared CAPABILITY_TOKEN so connect(String), refreshDevicePhone and
                 // handleIncomingConnection can build a device later without downloading again.
                 com.valrinia.util.Constants.CAPABILITY_TOKEN = ServiceAdapter.DownloadString(params[0]);
                 
                 return com.valrinia.util.Constants.CAPABILITY_TOKEN;
             } catch (Exception e) {
                 
                 Log.e(TAG, "Failed to obtain capability token: "+ e.getLocalizedMessage());
             }

             // A failed download yields null, which onPostExecute still passes to
             // setCapabilityToken.
             return null;
        }

        @Override
        protected void onPostExecute(String capabilityToken) {
             // Runs on the UI thread once the download finishes, linking the token fetch to device
             // creation.
             setCapabilityToken(capabilityToken);
            
        }
    }



    @Override
    public void onConnected(Connection connection) {
        // The parameter shadows the static connection field; this callback only logs.
        Log.i(TAG, " Connection established " + connection.getState().name());
        
    }

    /**
     * This implementation is used to initiate Connection.
     * 
     * @param connection
     */
    @Override
    public void onConnecting(Connection connection) {
        Log.i(TAG, " connecting   " + connection.getState().name());
       
    }

    /**
     * This implementation is used to disconnect the Connection.
     * 
     * @param connection
     */
    @Override
    public void onDisconnected(Connection connection) {
        // Only logs; the shared connection field is not cleared here.
        Log.i(TAG, " Connection disconnected " + connection.getState().name());
       
        
    }

    /**
     * Called when the Connection is disconnected because of an error.
     * 
     * @param connection
     * @param errorCode
     * @param errorMessage
     */
    @Override
    public void onDisconnected(Connection connection, int errorCode, String errorMessage) {
    }

   

    /**
     * This implementation is used to show error message.
     * 
     * @param e
     */
    @Override
    public void onError(Exception e) {
        Log.e(TAG, "Twilio SDK couldn't start: " + e.getLocalizedMessage());
    }

    /**
     * Presence events are not received.
     * 
     * @param inDevice
     */
    @Override
    public boolean receivePresenceEvents(Device inDevice) {
        // Returning false tells the SDK this device does not want presence events, so
        // onPresenceChanged is not expected to fire.
        return false;
    }

    /**
     * Presence changes are ignored.
     * 
     * @param inDevice
     * @param inPresenceEvent
     */
    @Override
    public void onPresenceChanged(Device inDevice, PresenceEvent inPresenceEvent) {

    }
    
    /**
     * This method is using for finalize device!.
     */
    @Override
    public void finalize(){
    	
       // Called explicitly on the error paths as well as by the garbage collector; releases the
       // device when one exists.
       Log.d("safecabphone","device finally released............"+ DateFormat.getDateTimeInstance().format(new Date()));   
    	  if(device  != null)
    	    device.release();
       
    }

   
    
}
