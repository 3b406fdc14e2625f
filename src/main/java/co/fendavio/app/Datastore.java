/*
 * Wraps the application's default SharedPreferences in typed getters and setters, one pair per
 * setting, each keyed by a fixed string and falling back to a default when the key is missing.
 * Onboarding progress, curfew times, APN overrides, MMS size and split choice, chat-head state and
 * a toast rate limit are all kept here. Each setter ends with apply(), so the new value is visible
 * to the next getter at once while the disk write happens in the background. Reads and writes need
 * no call order except that OnboardingManager migrates the deprecated onboarding position before
 * reading the newer spot and flags.
 */
package co.fendavio.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import co.fendavio.R;
import co.fendavio.smsmms.com.klinker.android.send_message.ApnUtils.MccAndMnc;

import java.util.Calendar;
import java.util.Date;

public class Datastore {

    public static final String PUSH_OK ="FendaVio:PushOk";

    /**
     * Fallback for getQueueTime when nothing has been stored, in milliseconds as persistQueueTime
     * takes them: 10000 is ten seconds.
     */
    public static final int DEFAULT_QUEUE_TIME =10000;
    public static final boolean DEFAULT_PUSH_OK =true;
    public static final int SEND_SLOP = 500;
    /**
     * Stored codes for getSplitMms; the key defaults to 0, which matches neither code, so an
     * untouched setting reads as null rather than false.
     */
    public static final int SPLIT_MMS_TRUE = 1;
    public static final int SPLIT_MMS_FALSE = 2;
    /**
     * Default shared preferences of the application, set once in the constructor; every getter and
     * setter below goes through it.
     */
    SharedPreferences preferences;

    public Datastore(Application app){
        preferences = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns a fresh editor on each call, so a setter that writes several keys must chain them on
     * one editor, as setApnMccAndMnc and setChatHeadXY do, for them to be applied together.
     */
    private SharedPreferences.Editor getEditor(){
        return preferences.edit();
    }
    private SharedPreferences getPreferences(){
        return preferences;
    }

    public void persistCurfewFrom(Date from){
        getEditor().putLong("FendaVio:CurfewFrom", from.getTime()).apply();

    }

    /**
     * Returns the stored start time, or, if none was ever stored, today at 20:00; only hour and
     * minute are set, so seconds and milliseconds come from the current clock. The getLong
     * fallback is never used because contains() has already been checked.
     */
    public Date getCurfewFrom(){
        Date from;
        if (getPreferences().contains("FendaVio:CurfewFrom")){
            from = new Date(getPreferences().getLong("FendaVio:CurfewFrom",
                    new Date().getTime()));
        }else{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 20);
            c.set(Calendar.MINUTE, 0);
            from = c.getTime();
        }
        return from;
    }

    public void persistCurfewEnabled(boolean enabled) {
        getEditor().putBoolean("FendaVio:CurfewEnabled", enabled).apply();
    }

    public boolean getCurfewEnabled() {
        return getPreferences().getBoolean("FendaVio:CurfewEnabled", false);
    }

    public void persistCurfewUntil(Date until) {
        getEditor().putLong("FendaVio:CurfewUntil", until.getTime()).apply();
    }

    /**
     * Same scheme as getCurfewFrom with 08:00 as the default; from and until are separate keys,
     * and nothing here keeps one after the other.
     */
    public Date getCurfewUntil() {
        Date until;
        if (getPreferences().contains("FendaVio:CurfewUntil")){
            until = new Date(getPreferences().getLong("FendaVio:CurfewUntil",
                    new Date().getTime()));
        }else{
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 8);
            c.set(Calendar.MINUTE, 0);
            until = c.getTime();
        }
        return until;
    }

    public void persistOriginalSmsPackage(String packageName){
        getEditor().putString("FendaVio:OrigSmsPackage", packageName).apply();
    }

    public String getOriginalSmsPackage(){
        return getPreferences().getString("FendaVio:OrigSmsPackage", "");
    }

    public void persistPushOk(boolean pushOk){
        getEditor().putBoolean(PUSH_OK, pushOk).apply();
    }

    public boolean getPushOk(){
        return getPreferences().getBoolean(PUSH_OK, DEFAULT_PUSH_OK);
    }

    public void persistQueueTime(int queueTimeInMillis) {
        getEditor().putInt("FendaVio:QueueTime", queueTimeInMillis).apply();
    }

    public int getQueueTime() {

        return getPreferences().getInt("FendaVio:QueueTime", DEFAULT_QUEUE_TIME);
    }

    public int getMainTabIndex() {
        return getPreferences().getInt("OnSecondThMainTabIndex", 0);
    }

    public void setMainTabIndex(int index) {
        getEditor().putInt("OnSecondThMainTabIndex", index).apply();
    }

    /**
     * Legacy onboarding step: onboardingEvent reads it, maps it onto the spot and flags below and
     * writes 0 back, so after that migration it reads 0.
     */
    @Deprecated
    public int getOnboardingPosition(){
        return getPreferences().getInt("FendaVio:OnboardingPosition", 0);
    }

    @Deprecated
    public void setOnboardingPosition(int pos){
        getEditor().putInt("FendaVio:OnboardingPosition", pos).apply();
    }

    /**
     * Current onboarding stage as advanced by OnboardingManager.onboardingEvent: 0 before the
     * first hint, 1 and 2 while waiting for user actions, 3 once recall, delete and send are all
     * done.
     */
    public int getOnboardingSpot(){
        return getPreferences().getInt("FendaVio:OnboardingSpot", 0);
    }

    public boolean getOnboardingRecall(){
        return getPreferences().getBoolean("FendaVio:OnboardingRecall", false);
    }

    public boolean getOnboardingDelete(){
        return getPreferences().getBoolean("FendaVio:OnboardingDelete", false);
    }

    public boolean getOnboardingSend(){
        return getPreferences().getBoolean("FendaVio:OnboardingSend", false);
    }

    public void setOnboardingSpot(int pos){
        getEditor().putInt("FendaVio:OnboardingSpot", pos).apply();
    }

    /**
     * Each mark method only ever sets its flag to true; no method in this class clears the three
     * onboarding flags.
     */
    public void markOnboardingRecall(){
        getEditor().putBoolean("FendaVio:OnboardingRecall", true).apply();
    }

    public void markOnboardingDelete(){
        getEditor().putBoolean("FendaVio:OnboardingDelete", true).apply();
    }

    public void markOnboardingSend(){
        getEditor().putBoolean("FendaVio:OnboardingSend", true).apply();
    }


    public String getApnMmsc(){
        return getPreferences().getString("FendaVio:ApnMmsc", "");
    }

    public String getApnProxy(){
        return getPreferences().getString("FendaVio:ApnProxy", "");
    }

    public String getApnPort(){
        return getPreferences().getString("FendaVio:ApnPort", "");
    }

    public void setApnMmsc(String apnMmsc){
        getEditor().putString("FendaVio:ApnMmsc", apnMmsc).apply();
    }

    public void setApnProxy(String apnProxy){
        getEditor().putString("FendaVio:ApnProxy", apnProxy).apply();
    }

    public void setApnPort(String apnPort){
        getEditor().putString("FendaVio:ApnPort", apnPort).apply();
    }

    public void setApnMccAndMnc(int mcc, int mnc){
        getEditor().putInt("FendaVio:ApnMcc", mcc).putInt("FendaVio:ApnMnc", mnc).apply();
    }

    /**
     * Returns -1 for a code that was never stored, so callers can tell an unset value from a real
     * one; a new MccAndMnc is built on every call.
     */
    public MccAndMnc getMccAndMnc(){
        int mcc = getPreferences().getInt("FendaVio:ApnMcc", -1);
        int mnc = getPreferences().getInt("FendaVio:ApnMnc", -1);

        MccAndMnc m = new MccAndMnc();
        m.mcc = mcc;
        m.mnc = mnc;
        return m;
    }

    /**
     * Maps the stored size label to its position in mms_size_choices, using mms_size_default when
     * no label is stored. Example: a label equal to the third entry gives 2; a label found nowhere
     * in the array leaves the index at 0, the first entry.
     */
    public int getMmsSizeIndex(Context context){
        String defVal = context.getResources().getString(R.string.mms_size_default);
        String choice =  getPreferences().getString("FendaVio:MmsSizeString", defVal);
        int index = 0;
        String[] choices = context.getResources().getStringArray(R.array.mms_size_choices);
        for (int i=0; i< choices.length; i++){
            if (choices[i].equals(choice)){
                index = i;
                break;
            }
        }
        return index;
    }

    public void setMmsSizeString(String choice){
        getEditor().putString("FendaVio:MmsSizeString", choice).apply();
    }

    /**
     * Uses the index from getMmsSizeIndex on mms_size_KB_choices, so the two resource arrays must
     * list their entries in the same order, and the KB array must be at least as long, for the
     * label and size to match.
     */
    public int getMmsSizeInKB(Context context){
        int index = getMmsSizeIndex(context);
        int[] choiceKB = context.getResources().getIntArray(R.array.mms_size_KB_choices);
        return choiceKB[index];
    }

    public void setNotificationVisibile(boolean visible){
        getEditor().putBoolean("FendaVio:NotificationVisible", visible).apply();
    }

    public boolean getNotificationVisible(){
        return getPreferences().getBoolean("FendaVio:NotificationVisible", false);
    }

    /**
     * The stored flag counts only below Android M or while overlay drawing is permitted; from M
     * on, a revoked overlay permission reads as disabled while the stored value stays unchanged.
     */
    public boolean isChatHeadsEnabled(Context context){
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.M) || (Settings.canDrawOverlays(context))) {
            return getPreferences().getBoolean("FendaVio:ChatHeadsEnabled", false);
        }else{
            return false;
        }
    }

    public void setChatHeadsEnabled(boolean enabled){
        getEditor().putBoolean("FendaVio:ChatHeadsEnabled", enabled).apply();
    }

    public int getChatHeadX(){
        return getPreferences().getInt("FendaVio:ChatHeadX", 0);
    }

    public int getChatHeadY(){
        return getPreferences().getInt("FendaVio:ChatHeadY", 0);
    }

    /**
     * Both coordinates go through one editor so they are applied together.
     */
    public void setChatHeadXY(int x, int y){
        getEditor().putInt("FendaVio:ChatHeadX", x)
                .putInt("FendaVio:ChatHeadY", y)
                .apply();
    }

    public boolean isFirstFrequentContactsSet(){
        return getPreferences().getBoolean("FendaVio:FrequentContactsSet", false);
    }

    public void markFirstFrequentContactsSet(){
        getEditor().putBoolean("FendaVio:FrequentContactsSet", true).apply();
    }

    public String getFrequentContacts(){
        return getPreferences().getString("FendaVio:FrequentContacts", "");
    }

    public void setFrequentContacts(String phoneNumbers){
        getEditor().putString("FendaVio:FrequentContacts", phoneNumbers).apply();
    }

    /**
     * Three-state setting: true or false once a choice is stored, null when nothing is stored or
     * the stored code is neither SPLIT_MMS_TRUE nor SPLIT_MMS_FALSE.
     */
    public Boolean getSplitMms(){

        int choice = getPreferences().getInt("FendaVio:SplitMms", 0);
        if(choice == SPLIT_MMS_TRUE){
            return true;
        }else if (choice == SPLIT_MMS_FALSE){
            return false;
        }else{
            return null; // no choice stored
        }
    }

    public void setSplitMmsTrue(){
        getEditor().putInt("FendaVio:SplitMms", SPLIT_MMS_TRUE).apply();
    }

    public void setSplitMmsFalse(){
        getEditor().putInt("FendaVio:SplitMms", SPLIT_MMS_FALSE).apply();
    }

    /**
     * Rate limit with growing back-off: every call, whatever it returns, bumps the counter and
     * stores a next-allowed time of now plus counter hours, using the counter read before the
     * increment. The first three calls always pass; later ones pass only once the time stored by
     * the previous call has gone by. Example: the third call (counter 2) stores now plus 2 hours,
     * so a fourth call within two hours is refused and itself pushes the time to now plus 3 hours.
     */
    public boolean canToast(){
        int freq = getPreferences().getInt("FendaVio:ToastNumber", 0);
        long toastTime = getPreferences().getLong("FendaVio:ToastTime", 0);
        getEditor().putInt("FendaVio:ToastNumber", freq+1)
                .putLong("FendaVio:ToastTime", System.currentTimeMillis()+ /* 1 hour * */freq*60L*60*1000)
                .apply();
        return freq < 3 || toastTime < System.currentTimeMillis();
    }

    /**
     * Defaults to true, so previews are on until turned off.
     */
    public boolean isImgPrevEnabled(){
        return getPreferences().getBoolean("FendaVio:ImagePreviewEnabled", true);
    }

    public void setImgPrevEnabled(boolean enabled){
        getEditor().putBoolean("FendaVio:ImagePreviewEnabled", enabled).apply();
    }

    public boolean skipWriteSettingsPermission(){
        return getPreferences().getBoolean("FendaVio:SkipWriteSettingsPerm", false);
    }

    public void setSkipWriteSettingsPermission(){
        getEditor().putBoolean("FendaVio:SkipWriteSettingsPerm", true).apply();
    }

    public boolean isComicOneSent(){
        return getPreferences().getBoolean("FendaVio:ComicOneSent", false);
    }

    public void setComicOneSent(){
        getEditor().putBoolean("FendaVio:ComicOneSent", true).apply();
    }
}
