package com.melvedor.thinkapps.irctc.managers;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.Log;

import com.melvedor.thinkapps.irctc.IRCTCHttpResponseListener;
import com.melvedor.thinkapps.irctc.helpers.Default;
import com.melvedor.thinkapps.irctc.helpers.Helpers;
import com.melvedor.thinkapps.irctc.models.IRCTCSeatAvailabilityData;
import com.melvedor.thinkapps.irctc.models.IRCTCTrainData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses IRCTC responses for train information.
 */

@Keep
public class IRCTCFindTrainsManager {

    /**
     * Helper for returning a formatted days of week string, in associated order
     * @param unformattedString 'unformatted' data that needs to be cleaned up
     * @return clean and formatted days of week string, arranged in associated order
     */
    private static String generateDaysOfWeekStringOriginal(String unformattedString) {

        // Character i is a flag for DAYSOFWEEK.get(i), and each '1' appends that day plus a space.
        // For example, "1000001" yields DAYSOFWEEK[0] and DAYSOFWEEK[6], each followed by a space.
        // Input longer than DAYSOFWEEK throws.
        StringBuilder finalString = new StringBuilder();
        for (int i=0; i<unformattedString.length(); i++) {

            String day = String.valueOf(unformattedString.charAt(i));
            if (day.equalsIgnoreCase("1")) {
                String currentDay = Default.DAYSOFWEEK.get(i);
                finalString.append(String.format("%s ", currentDay));
            }
        }

        return finalString.toString();
    }

    /**
     * Helper to generate an appropriate HashMap from given classes & fares arrays
     * @param classesArray passed classes array
     * @param faresArray passed fares array
     * @return classes dictionary with appropriate classes as keys and appropriate fares as values
     */
    private static Map<String,String> generateClassesDict(String classesArray, ArrayList<String> faresArray) {

        // classesArray is a flag string parallel to CLASSCODES and faresArray. For example, "0110"
        // gives {CLASSCODES[1]: fares[1], CLASSCODES[2]: fares[2]}. faresArray must reach every
        // flagged position.
        Map<String,String> classesDict = new HashMap<>();
        for (int i=0; i<classesArray.length(); i++) {

            String availability = String.valueOf(classesArray.charAt(i));
            if (availability.equalsIgnoreCase("1")) {
                classesDict.put(Default.CLASSCODES.get(i), faresArray.get(i));
            }
        }

        return classesDict;
    }

    /**
     *
     * @param trainsData passed trains data
     * @param useDays if true, then days array will be used for filtering the response
     * @param selectedDay the day to filter against, if useDays = true
     * @return An array of trains data
     */
    public static ArrayList getTrainsData(String trainsData, boolean useDays, String selectedDay) {

        // A JSONException ends parsing. Trains mapped before the bad entry are still returned, and
        // unparseable input returns an empty list.
        ArrayList<IRCTCTrainData> mappedTrains = new ArrayList<>();

        try {
            JSONArray trainsArray = new JSONArray(trainsData);

            for (int j=0; j<trainsArray.length(); j++) {

                JSONObject trainData = trainsArray.getJSONObject(j);

                IRCTCTrainData singleTrain = new IRCTCTrainData();

                if (trainData.has("trainNumber")) {
                    singleTrain.setTrainNumber(trainData.getString("trainNumber"));
                }

                if (trainData.has("trainName")) {
                    singleTrain.setTrainName(trainData.getString("trainName"));
                }

                if (trainData.has("originStation")) {
                    singleTrain.setOriginStation(trainData.getString("originStation"));
                }

                if (trainData.has("departureTime")) {
                    singleTrain.setDepartureTime(trainData.getString("departureTime"));
                }

                if (trainData.has("destinationStation")) {
                    singleTrain.setDestinationStation(trainData.getString("destinationStation"));
                }

                if (trainData.has("arrivalTime")) {
                    singleTrain.setArrivalTime(trainData.getString("arrivalTime"));
                }

                if (trainData.has("daysOfWeek")) {
                    singleTrain.setDaysOfWeek(trainData.getString("daysOfWeek"));
                }

                if (trainData.has("classes")) {
                    singleTrain.setClasses(trainData.getString("classes"));
                }

                if (trainData.has("distance")) {
                    singleTrain.setDistance(trainData.getString("distance"));
                }

                if (trainData.has("duration")) {
                    singleTrain.setDuration(trainData.getString("duration"));
                }

                if (trainData.has("avgSpeed")) {
                    singleTrain.setAvgSpeed(trainData.getString("avgSpeed"));
                }

                if (trainData.has("pantry")) {
                    singleTrain.setPantry(trainData.getString("pantry"));
                }

                if (trainData.has("fares")) {

                    JSONArray faresArray = trainData.getJSONArray("fares");
                    String[] faresStringArray = new String[faresArray.length()];
                    for (int i=0; i<faresArray.length(); i++) {
                        faresStringArray[i] = faresArray.getString(i);
                    }
                    ArrayList<String> fares = new ArrayList<>(Arrays.asList(faresStringArray));
                    singleTrain.setFares(fares);
                }

                if (trainData.has("trainType")) {
                    singleTrain.setTrainType(trainData.getString("trainType"));
                }

                // fixing decimals
                singleTrain.setDepartureTime(singleTrain.getDepartureTime().replace(".", ":"));

                singleTrain.setArrivalTime(singleTrain.getArrivalTime().replace(".", ":"));

                singleTrain.setDuration(singleTrain.getDuration().replace(".", ":"));

                // Create classes-fares dictionary
                Map<String,String> classesDict = generateClassesDict(singleTrain.getClasses(), singleTrain.getFares());

                singleTrain.setClassesDict(classesDict);

                // Generate the original pretty days of week string
                String daysString = generateDaysOfWeekStringOriginal(singleTrain.getDaysOfWeek());
                singleTrain.setDaysOfWeek(daysString);

                // add to mappedTrains
                if (singleTrain.getDaysOfWeek().contains(selectedDay) || !useDays) {
                    mappedTrains.add(singleTrain);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mappedTrains;
    }

    /**
     * Prepare class codes array for a given classes dictionary
     * @param classesDict The classes dict for which class array is needed
     * @return classes array with appropriate classes for keys in given dictionary
     */
    public static ArrayList<String> getClassesArray(Map<String,String> classesDict) {

        // Output follows CLASSCODES order, not the map's order; keys mapped to null are left out.
        ArrayList<String> classesArray = new ArrayList<>();
        for (int j=0; j<Default.CLASSCODES.size(); j++) {

            String key = Default.CLASSCODES.get(j);
            String value = classesDict.get(key);
            if (value != null) {
                classesArray.add(key);
            }
        }

        return classesArray;
    }

    /**
     * Generates a complete string of classes in a pretty format
     * @param classesDict classes dictionary
     * @return represents the classes dictionary content in a more readable form
     */
    public static String getClassesText(Map<String,String> classesDict) {
        // Output follows CLASSCODES order; empty codes and codes absent from classesDict are
        // skipped.
        StringBuilder textString = new StringBuilder();
        int keyCount = 0;
        for (int i=0; i<Default.CLASSCODES.size(); i++) {

            String key = Default.CLASSCODES.get(i);
            if (key.isEmpty()) continue;
            if (classesDict.get(key) != null) {

                keyCount++;
                textString.append(keyCount > 1 ? ", " : "Classes: ");
                textString.append(String.format("%s", key));
            }
        }

        return textString.toString();
    }

    /**
     * Returns true if running days array is not filled properly
     * @param resultArray complete array which may or may no the days of week associated arrangement
     * @return True if no running day is set in the array
     */
    public static boolean isRunningDataMissing(ArrayList<Integer> resultArray) {
        // An empty list also counts as missing.
        return !resultArray.contains(1);
    }

    /**
     * Method to find the next running day
     * @param startDay current index to be taken as a start point, itself included
     * @param runningDays running days array
     * @return index of the first running day from startDay on, or -1 if running days are missing
     */
    public static int indexOfNextDayWhenTrainRuns(int startDay, ArrayList<Integer> runningDays) {

        // This guard ensures at least one 1 is present, so the loop below ends within one lap.
        // startDay must lie in 0..size-1.
        if (runningDays == null || runningDays.isEmpty() || isRunningDataMissing(runningDays)) {
            // running days are never missing, but if they are, We don't know what to do.
            Log.e("indexOfNextDayWhe", "Inside running days missing or empty.");
            return -1;
        }

        int desiredIndex = startDay;

        // check if train runs on that day, else move on to the next one
        while (runningDays.get(desiredIndex) != 1) {

            // next index, wrapping around to the first day
            if (desiredIndex == runningDays.size()-1) {
                desiredIndex = 0;
            } else {
                desiredIndex++;
            }
        }

        return desiredIndex;
    }

    /**
     * Method to fetch next valid date when a train is available
     * @param daysOfWeek running days of the train
     * @param currentDate current date from where to add
     * @return next date on which train is running.
     */
    public static Calendar nextRunningDateForTrain(String daysOfWeek, Calendar currentDate) {

        // generate days array out of string
        ArrayList<Integer> days = Helpers.generateRunningDaysArray(daysOfWeek);

        // get day-of-week from currentDate
        SimpleDateFormat formatter = new SimpleDateFormat("EEE", Locale.US);
        String currentDayName = formatter.format(currentDate.getTime());

        Log.e("day is ", currentDayName);

        // grab the next appropriate index for running day, starting with the current day
        int dayIndex = Helpers.indexOfTodayInRunningArray(currentDayName);
        // Both fallbacks return the present moment, not currentDate.
        if (dayIndex == -1) {

            // return the current date
            return Calendar.getInstance();
        }

        int nextValidIndex = indexOfNextDayWhenTrainRuns(dayIndex, days);
        if (nextValidIndex == -1) {

            // return the current date
            return Calendar.getInstance();
        }

        // We have the index for next safe day. Determine the calendar day of week from this index
        int targetDayOfWeek;

        // Indices 0 to 5 (Monday to Saturday) map to Calendar.MONDAY to Calendar.SATURDAY by adding 2,
        // index 6 (Sunday) maps to Calendar.SUNDAY
        if (nextValidIndex >= 0 && nextValidIndex <= 5) {

            targetDayOfWeek = nextValidIndex + 2;
        } else {
            targetDayOfWeek = Calendar.SUNDAY;
        }

        // take date from target day of week
        Calendar newCal = GregorianCalendar.getInstance();
        // Only the year, month and day come from currentDate; the time of day stays that of the
        // present moment.
        newCal.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));

        int today = newCal.get(Calendar.DAY_OF_WEEK);
        // Gives the days forward to the target weekday, from 0 to 6; the +7 keeps the difference
        // positive before the %. For example, Wednesday (4) towards Monday (2) gives (2 + 7 - 4) %
        // 7 = 5. A result of 0 means the train runs on currentDate itself.
        int skip_days = ( (targetDayOfWeek + 7) - today) % 7;

        newCal.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH));
        newCal.add(Calendar.DAY_OF_YEAR, skip_days);

        return newCal;
    }

    /**
     * Real-time check for seat availability for the given train
     * @param context A context
     * @param train The train to update seats for
     * @param onDate The date from which the next running date is searched
     * @param listener An IRCTC Http response listener
     */
    public static void updatedDataWithSeatsInfoForTrain(Context context, IRCTCTrainData train, Calendar onDate, final IRCTCHttpResponseListener listener) {

        // Defaults to the General quota, and a quota name missing from quotaToCodeDictionary also
        // falls back to "GN".
        String quotaCode = "GN";
        if (train.getSelectedQuota() != null && !train.getSelectedQuota().isEmpty()) {
            String selectedQuotaCode = IRCTCStationDataManagers.getInstance().quotaToCodeDictionary().get(train.getSelectedQuota());
            if (selectedQuotaCode == null || selectedQuotaCode.isEmpty()) {
                quotaCode = "GN"; // default "General" quota code
            } else {
                quotaCode = selectedQuotaCode;
            }
        }

        final String quota = quotaCode;

        final ArrayList<String> classesArray = Helpers.classesArray(train.getClassesDict());

        // Update for all available classes of given train in the "onDate"
        for (int i=0; i<classesArray.size(); i=i+2) {

            final String className = classesArray.get(i);
            if (className == null || className.trim().isEmpty()) continue;

            int classIndex = Default.CLASSCODES.indexOf(className);
            // The seats list holds nine slots (0 to 8), so codes at later positions are skipped.
            if (classIndex == -1 || classIndex > 8) continue;

            // No need to fetch if data already exists
            if (train.getSeats() != null && !train.getSeats().isEmpty() && train.getSeats().get(classIndex) != null && !train.getSeats().get(classIndex).trim().isEmpty()) {
                continue;
            }

            // Fetch updated seat data here

            // get next running day for the train
            Calendar nextRunningDate = nextRunningDateForTrain(train.getDaysOfWeek(), onDate);

            // required fields: (context, classCode, travelDate, trainNo, quotaCode, fromStaCode, toStaCode)
            IRCTCMelveDorManager.getInstance().getRawSeatAvailabilityFromMelveDorForClass(context, className, nextRunningDate, train.getTrainNumber(), quota, Helpers.getStationCode(train.getOriginStation()), Helpers.getStationCode(train.getDestinationStation()), new IRCTCHttpResponseListener() {
                @Override
                public void successResponse(String response) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        if (jsonObject.has("availData")) {
                            ArrayList<IRCTCSeatAvailabilityData> seatsData = IRCTCTrainSeatAvailabilityManager.getSeatAvailabilityData(jsonObject);

                            // With no availability row, this returns without calling listener.
                            if (seatsData.size() == 0) return;
                            IRCTCSeatAvailabilityData singleResult = seatsData.get(0);

                            String class1 = "";
                            String class2 = "";

                            if (jsonObject.has("class1")) {
                                class1 = jsonObject.getString("class1");
                            }

                            if (jsonObject.has("class2")) {
                                class2 = jsonObject.getString("class2");
                            }

                            // Update data in the train param
                            // Logic for primary class code (class1)

                            if (class1 != null && !class1.isEmpty()) {
                                // Takes the code after the first hyphen, so "ABC-SL" gives "SL".
                                // Without a hyphen, indexOf is -1, so the whole string is kept.
                                String classCode1 = class1.substring(class1.indexOf("-")+1);
                                String availability1 = singleResult.getClass1Availability();
                                if (availability1 != null && !availability1.isEmpty()) {
                                    ArrayList<String> seatsArray = train.getSeats();
                                    // New data has initial size of 9
                                    if (seatsArray == null) {
                                        seatsArray = new ArrayList<>();
                                        for (int j=0; j<9; j++) {
                                            seatsArray.add("");
                                        }
                                    }

                                    int classIndex = Default.CLASSCODES.indexOf(classCode1);
                                    // Unknown codes and codes at CLASSCODES position 9 or later are
                                    // not stored.
                                    if (classIndex >= 0 && seatsArray.size() > classIndex) {
                                        seatsArray.set(classIndex, availability1);
                                    }
                                    // Needed when a new list was created; otherwise it is the same
                                    // list.
                                    train.setSeats(seatsArray);
                                }
                            }

                            // Logic for secondary class code (class2)
                            if (class2 != null && !class2.isEmpty()) {
                                String classCode2 = class2.substring(class2.indexOf("-")+1);
                                String availability2 = singleResult.getClass2Availability();
                                if (availability2 != null && !availability2.isEmpty()) {
                                    ArrayList<String> seatsArray = train.getSeats();
                                    // New data has initial size of 9
                                    if (seatsArray == null) {
                                        seatsArray = new ArrayList<>();
                                        for (int j=0; j<9; j++) {
                                            seatsArray.add("");
                                        }
                                    }

                                    int classIndex = Default.CLASSCODES.indexOf(classCode2);
                                    if (classIndex >= 0 && seatsArray.size() > classIndex) {
                                        seatsArray.set(classIndex, availability2);
                                    }
                                    train.setSeats(seatsArray);
                                }
                            }
                        } else {
                            // no availability data: mark the class as unknown
                            ArrayList<String> seatsArray = train.getSeats();

                            // New data has initial size of 9
                            if (seatsArray == null) {
                                // A fresh list created here marks all nine classes unknown, not
                                // only className.
                                seatsArray = new ArrayList<>();
                                for (int j=0; j<9; j++) {
                                    seatsArray.add(" ?? ");
                                }
                            }

                            int classIndex = Default.CLASSCODES.indexOf(className);
                            if (seatsArray.size() > classIndex) {
                                seatsArray.set(classIndex, " ?? ");
                            }
                            train.setSeats(seatsArray);
                        }

                        // Generate the class-to-seat dict for train
                        Map<String, String> classToSeatDict = Helpers.generateClassToSeatsDict(train.getClasses(), train.getSeats());
                        train.setClassToSeatDict(classToSeatDict);

                        if (listener != null) {
                            listener.successResponse("ok");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.failedResponse();
                        }
                    }
                }

                @Override
                public void failedResponse() {
                    if (listener != null) {
                        listener.failedResponse();
                    }
                }

                @Override
                public void failedResponse(String errorMessage) {
                    if (listener != null) {
                        listener.failedResponse(errorMessage);
                    }
                }
            });
        }
    }
}
