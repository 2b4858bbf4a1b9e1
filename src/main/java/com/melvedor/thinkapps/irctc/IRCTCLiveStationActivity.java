/*
 * Lets the user pick a station, fetches its live train data, parses the JSON reply into a list of
 * IRCTCLiveStationData and opens IRCTCLiveStationResultsViewActivity with that list as a Gson
 * string. The field text that last passed validation is stored in StorageHelper under
 * "live_station_code" and restored on the next launch. When an interstitial ad may be shown, the
 * reply is kept in the response field and parsed once onAdClosed fires; otherwise it is parsed at
 * once. Failures end in an alert, and a server failure also reports the station text through
 * sendServerErrorEvent.
 */
package com.melvedor.thinkapps.irctc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvedor.thinkapps.irctc.helpers.AdsUtil;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.helpers.StorageHelper;
import com.melvedor.thinkapps.irctc.listeners.AdsListener;
import com.melvedor.thinkapps.irctc.managers.IRCTCMelveDorManager;
import com.melvedor.thinkapps.irctc.managers.IRCTCStationDataManagers;
import com.melvedor.thinkapps.irctc.models.IRCTCLiveStationData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRCTCLiveStationActivity extends IRCTCBaseActivity implements AdsListener
{

    /**
     * Holds the server reply between the network callback and the ad closing; it is set only by
     * saveResponseString, on the path where an interstitial is shown.
     */
    private String response;
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_irctclive_station );

        // Registers this activity so onAdClosed can resume the deferred parsing.
        setAdsListener( this );

        final AutoCompleteTextView autoComplete = (AutoCompleteTextView) findViewById( R.id.autcomplete_live_stationname );
        ArrayList<String> list = IRCTCStationDataManagers.getInstance( ).stationData( );
        AutoCompleteAdapter adapter = new AutoCompleteAdapter( this, R.layout.layout_auto_list_item, list );
        autoComplete.setAdapter(adapter);
        // A threshold of 1 shows suggestions as soon as one character is typed.
        autoComplete.setThreshold(1);
        // Restores the text saved by onClickLiveStatus after its last successful validation.
        autoComplete.setText(StorageHelper.getStringObject("live_station_code"));

        findViewById(R.id.imgview_remove_station).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoComplete.setText("");
            }
        });
        loadAds();
    }

    public void onClickgoHome( View v )
    {
        finish( );
        // Plays the backward slide, the reverse of the right_in/left_out pair used when results
        // open.
        overridePendingTransition( R.anim.left_in, R.anim.right_out );
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed( );
        overridePendingTransition( R.anim.left_in, R.anim.right_out );
    }


    public void onClickHelp( View v )
    {
        showHelp( );
    }

    private void showHelp( )
    {
        Helpers.showMessageDialog( this, getString( R.string.you_can_track_the_live_status ) );
    }

    @Override
    protected void onResume( )
    {
        super.onResume();
        // Keeps the soft keyboard hidden each time the activity resumes, even though the screen
        // has a text field.
        getWindow( ).setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
    }


    /**
     * Builds one IRCTCLiveStationData per "scheduleData" entry, and treats every key as optional:
     * missing times and delays become "NA", and a missing platform becomes "". A non-empty list is
     * sent on. An empty list shows the reply's "error" text or, without one, the generic server
     * error. Malformed JSON or a non-object entry ends in the parse-failure alert.
     */
    private void onSuccessResponse(String responseString)
    {
        try {
            JSONObject object = new JSONObject( responseString );

            String titleString = "";

            if( object.has( "titleString" ) ) {
                titleString = object.getString( "titleString" );
            }

            ArrayList<IRCTCLiveStationData> liveStationsDataList = new ArrayList<>( );

            JSONArray dataArray = object.optJSONArray( "scheduleData" );
            if( null != dataArray && dataArray.length( ) > 0 ) {
                for( int i = 0; i < dataArray.length( ); i++ ) {

                    IRCTCLiveStationData liveStationData = new IRCTCLiveStationData( );

                    JSONObject liveStationObject = dataArray.getJSONObject( i );

                    String trainTitle = "";
                    if( liveStationObject.has( "trainNumber" ) ) {
                        trainTitle = liveStationObject.getString( "trainNumber" );
                    }

                    // For a title shaped like "ABC EXP [X] 12345", the text after "]" becomes the
                    // number and the text before "[" becomes the name, giving "12345(ABC EXP)". A
                    // title without "[", empty or not, is stored as is.
                    if( trainTitle.contains( "[" ) ) {
                        String trainNumber = trainTitle.substring( trainTitle.indexOf( "]" ) + 1 ).trim( );
                        String trainName = trainTitle.substring( 0, trainTitle.indexOf( "[" ) ).trim( );
                        String trainTitleString = String.format( "%s(%s)", trainNumber, trainName );
                        liveStationData.setTrainName( trainTitleString );
                    }
                    else {
                        liveStationData.setTrainName( trainTitle );
                    }

                    String dateTime = "";
                    if( liveStationObject.has("scheduledTime") ) {
                        dateTime = liveStationObject.getString("scheduledTime");
                    }

                    if( null != dateTime && ! dateTime.trim( ).isEmpty( ) ) {
                        // Splits on single spaces: "10:15 10:20" gives arrival "10:15" and
                        // departure "10:20", and a single token "10:15" leaves departure "NA".
                        String[] array = dateTime.split( " " );

                        String arrivalTime = ( array.length > 0 ) ? array[0].trim( ) : "NA";
                        String departureTime = ( array.length > 1 ) ? array[1].trim( ) : "NA";

                        liveStationData.setScheduledArrivalTime( arrivalTime );
                        liveStationData.setScheduledDepartureTime( departureTime );
                    }
                    else {
                        liveStationData.setScheduledArrivalTime( "NA" );
                        liveStationData.setScheduledDepartureTime( "NA" );
                    }


                    String estimatedDateTime = "";

                    if(liveStationObject.has("estimatedTime")) {
                        estimatedDateTime = liveStationObject.getString("estimatedTime");
                    }

                    if(null != estimatedDateTime && !estimatedDateTime.trim().isEmpty()) {
                        // Uses the same two-token split as the scheduled time, with "NA" for any
                        // missing half.
                        String[] estimatedTimeArray = estimatedDateTime.split(" ");

                        String eArrivalTime = (estimatedTimeArray.length > 0)? estimatedTimeArray[0].trim() : "NA";
                        String eDepartureTime = (estimatedTimeArray.length > 1)? estimatedTimeArray[1].trim() : "NA";

                        liveStationData.setEstimatedArrivalTime(eArrivalTime);
                        liveStationData.setEstimatedDepartureTime(eDepartureTime);
                    }
                    else {
                        liveStationData.setEstimatedArrivalTime("NA");
                        liveStationData.setEstimatedDepartureTime("NA");
                    }

                    String delayDuration = "";

                    if(liveStationObject.has("delay")) {
                        delayDuration = liveStationObject.getString("delay");
                    }

                    if(null != delayDuration && !delayDuration.trim().isEmpty()) {
                        String[] arrivalDepartureArray = delayDuration.split(" ");

                        String delayArrival = (arrivalDepartureArray.length > 0)? arrivalDepartureArray[0].trim() : "NA";
                        // "RT" is shown as "On Time"; the arrival check ignores case, while the
                        // departure check matches only uppercase. For example, "RT 5" gives
                        // arrival "On Time" and departure "5".
                        delayArrival = (delayArrival.equalsIgnoreCase("RT"))? "On Time" : delayArrival;

                        String delayDepartue = (arrivalDepartureArray.length > 1)? arrivalDepartureArray[1].trim() : "NA";
                        delayDepartue = (delayDepartue.equals("RT"))? "On Time" : delayDepartue;

                        liveStationData.setDelayArrival(delayArrival);
                        liveStationData.setDelayDeparture(delayDepartue);

                    }
                    else {
                        liveStationData.setDelayArrival("NA");
                        liveStationData.setDelayDeparture("NA");
                    }

                    String platfromNumber = "";
                    if(liveStationObject.has("platformNo")) {
                        platfromNumber = liveStationObject.getString("platformNo");
                    }

                    liveStationData.setPlatformNo(platfromNumber);

                    liveStationsDataList.add( liveStationData );
                }
            }

            if( ! liveStationsDataList.isEmpty( ) ) {

                // The TypeToken keeps the generic element type so that Gson serializes each item
                // as IRCTCLiveStationData. The list travels as the "liveStations" extra next to
                // "titleString".
                java.lang.reflect.Type type = new TypeToken<ArrayList<IRCTCLiveStationData>>( ) {
                }.getType( );

                String jsonList = new Gson( ).toJson( liveStationsDataList, type );

                Intent intent = new Intent( this, IRCTCLiveStationResultsViewActivity.class );

                intent.putExtra( "titleString", titleString );
                intent.putExtra( "liveStations", jsonList );
                startActivity( intent );
                overridePendingTransition( R.anim.right_in, R.anim.left_out );
            }
            else {
                if( object.has( "error" ) ) {
                    Helpers.showServerErrorAlertWithMessage( IRCTCLiveStationActivity.this, object.getString( "error" ) );
                }
                else {
                    showServerError();
                }
            }
        }
        catch( JSONException e ) {
            e.printStackTrace( );
            Helpers.showServerErrorAlertWithMessage( IRCTCLiveStationActivity.this, "Parsing json response failed !" );
        }
    }

    /**
     * Resumes the flow that successResponse deferred, using the reply stored by
     * saveResponseString.
     */
    public void interstitialAdClosed()
    {
        onSuccessResponse(response);
    }

    private void saveResponseString(String response)
    {
        this.response = response;
    }

    public void onClickLiveStatus( View v )
    {
        AutoCompleteTextView stationView = (AutoCompleteTextView)findViewById(R.id.autcomplete_live_stationname);
        String stationText = stationView.getText().toString();
        // Rejects blank input before any station lookup.
        if( null == stationText || stationText.trim( ).isEmpty( ) ) {
            Helpers.showErrorAlertWithMessage( this, "Please enter a valid source station !" );
            return;
        }

        // When no code can be extracted, the uppercased raw text is used as the code, so a typed
        // "abc" becomes "ABC".
        String code = Helpers.getStationCode(stationText);
        if(code == null || code.trim().isEmpty()) {
            code = stationText.toUpperCase();
        }

        String station = Helpers.getStationName(code);

        String sourceString = Helpers.getStationNameWithoutCode(station);

        // The code must map back to a station whose name part is non-empty. Otherwise the same
        // alert as for blank input appears, and nothing is saved or requested.
        if(code.isEmpty() || sourceString == null || sourceString.isEmpty()) {
            Helpers.showErrorAlertWithMessage( this, "Please enter a valid source station !" );
            return;
        }

        // Saves the raw field text rather than the code, so onCreate restores exactly what was
        // typed.
        StorageHelper.setStringObject("live_station_code", stationText);

        // Builds the request key as "<name>- <code>"; name "Abc" with code "ABC" gives "Abc- ABC".
        final String LiveStationName = String.format( "%s- %s", sourceString, code );

        Log.e( "LiveStationName", LiveStationName );

        showProgressDialog();

        IRCTCMelveDorManager.getInstance( ).getLiveDataForStation( this, LiveStationName, new IRCTCHttpResponseListener( ) {
            @Override
            public void successResponse( String responseString )
            {
                hideProgressDialog();

                // When an interstitial is allowed, parsing waits for onAdClosed, and the reply is
                // parked in the response field meanwhile.
                if(AdsUtil.canShowInterstitial(IRCTCLiveStationActivity.this)) {
                    saveResponseString(responseString);
                    AdsUtil.showAds();
                }
                else {
                    onSuccessResponse(responseString);
                }
            }

            @Override
            public void failedResponse( )
            {
                hideProgressDialog();
                showServerError();
            }

            @Override
            public void failedResponse( String error )
            {
                hideProgressDialog();
                Helpers.showErrorAlertWithMessage( IRCTCLiveStationActivity.this, error );
            }
        } );
    }

    /**
     * Shows the not-responding alert and reports the current field text, prefixed with "STATION:",
     * through the base activity's sendServerErrorEvent.
     */
    private void showServerError()
    {
        Helpers.showServerNotRespondingAlert( IRCTCLiveStationActivity.this );

        AutoCompleteTextView stationView = (AutoCompleteTextView) findViewById(R.id.autcomplete_live_stationname);
        String stationText = stationView.getText().toString();
        sendServerErrorEvent(IRCTCLiveStationActivity.class.getSimpleName(), "STATION:"+stationText);
    }


    @Override
    public void onAdClosed() {
        interstitialAdClosed();
    }

    @Override
    public void onAdFailedToLoad() {

    }
}
