/*
 * Builds the request addresses the app sends to its backend. Most methods append a script name to
 * appMainUrl and add query parameters, and each parameter value first goes through
 * functions.encrypt. A few methods return fixed addresses or plain strings, and five static
 * constants hold upload and form endpoints written out in full. Config holds no state beyond its
 * own Functions instance, so calls can come in any order and every address is rebuilt on each
 * call.
 */
package com.zalrelor.closeapp.other;

public class Config {

    /**
     * Base address that every endpoint method prepends. It ends with a slash, so callers add only
     * the script name, for example contact_us.php.
     */
    public String appMainUrl(){
        return "http://api.example/";
    }
    /**
     * Field initializers run when a Config is built, whatever their position in the class, so this
     * object exists before any URL method calls encrypt; each Config gets its own Functions.
     */
    Functions functions = new Functions();

    /**
     * A separate fixed address that is not derived from appMainUrl, so changing the base leaves it
     * as it is.
     */
    public String networkUrl(){
        return "http://google.com";
    }

    public String encryptionIV(){
        return "YOUR_ENCRYPT_IV_";
    }

    public String encryptionKey(){
        return "YOUR_ENCRYPT_KEY";
    }
    public String encryptKey(){
        return "YOUR_PASSWORD";
    }
    /**
     * Full download address, also independent of appMainUrl.
     */
    public String appDownloadUrl(){
        return "http://downloads.example/closeapp.apk";
    }

    /**
     * These static pages take no parameters, so the three methods never call functions.encrypt.
     */
    public String contactUsUrl(){
        return appMainUrl() + "contact_us.php";
    }

    public String termsUrl(){
        return appMainUrl() + "terms.php";
    }

    public String policyUrl(){
        return appMainUrl() + "privacy.php";
    }



    /**
     * The first value follows '?' and any later ones follow '&'. Each value reaches the address
     * exactly as functions.encrypt returns it, with nothing applied in between.
     */
    public String job_categoriesUrl(String id){
        return appMainUrl() + "job_categories.php"+"?id=" + functions.encrypt(id);
    }

    public String announcementsUrl(String id){
        return appMainUrl() + "announcements.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * Three values, each encrypted separately under its own key, in the order id, feedback,
     * suggestion.
     */
    public String feedbackUrl(String id,String feedback,String suggestion){
        return appMainUrl() + "feedback.php"+"?id=" + functions.encrypt(id)+"&feedback=" + functions.encrypt(feedback)+"&suggestion=" + functions.encrypt(suggestion);
    }

    public String helpUrl(String id){
        return appMainUrl() + "help.php"+"?id=" + functions.encrypt(id);
    }

    public String fragment_jobsUrl(String id){
        return appMainUrl() + "jobs_fragment.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * Coordinates become text by string concatenation before encryption: lat 5.6037 becomes
     * "5.6037", and a whole number keeps its decimal part, so 0 becomes "0.0"; trim finds nothing
     * to strip in a number's text.
     */
    public String jobs_nearbyUrl(String id,String cat,double lat,double lon){
        return appMainUrl() + "nearby_jobs.php"+"?id=" + functions.encrypt(id)+"&cat=" + functions.encrypt(cat)+"&lat=" + functions.encrypt((lat+"").trim())+"&lon=" + functions.encrypt((lon+"").trim());
    }

    /**
     * Coordinates are handled as in jobs_nearbyUrl, but no category is sent.
     */
    public String update_current_locationUrl(String id,double lat,double lon){
        return appMainUrl() + "update_current_location.php"+"?id=" + functions.encrypt(id)+"&lat=" + functions.encrypt((lat+"").trim())+"&lon=" + functions.encrypt((lon+"").trim());
    }

    public String jobsUrl(String id,String cat){
        return appMainUrl() + "jobs.php"+"?id=" + functions.encrypt(id)+"&cat=" + functions.encrypt(cat);
    }

    /**
     * The token argument travels under the key cid.
     */
    public String company_jobsUrl(String id,String token){
        return appMainUrl() + "company_jobs.php"+"?id=" + functions.encrypt(id)+"&cid=" + functions.encrypt(token);
    }

    /**
     * target is an int, so concatenation gives its decimal digits before encryption; for example,
     * 3 becomes "3".
     */
    public String validate_offer_formUrl(String id,String title,String desc,String image_path,int target){
        return appMainUrl() + "validate_offer_form.php"+"?id=" + functions.encrypt(id)+"&title=" + functions.encrypt(title)+"&desc=" + functions.encrypt(desc)+"&image=" + functions.encrypt(image_path)+"&target=" + functions.encrypt((target+"").trim());
    }

    public String searchUrl(String id,String query){
        return appMainUrl() + "search.php"+"?id=" + functions.encrypt(id)+"&query=" + functions.encrypt(query);
    }

    /**
     * id and userid are encrypted independently, even when they are equal.
     */
    public String newsfeedUrl(String id,String userid){
        return appMainUrl() + "newsfeed.php"+"?id=" + functions.encrypt(id)+"&userid=" + functions.encrypt(userid);
    }

    /**
     * public_chat goes out under the key chat as its digits; for example, 1 becomes "1".
     */
    public String update_public_chatUrl(String id,int public_chat){
        return appMainUrl() + "update_public_chat.php"+"?id=" + functions.encrypt(id)+"&chat=" + functions.encrypt((public_chat+"").trim());
    }

    public String settingsUrl(String id){
        return appMainUrl() + "settings.php"+"?id=" + functions.encrypt(id);
    }

    public String load_job_dataUrl(String id){
        return appMainUrl() + "job_data.php"+"?id=" + functions.encrypt(id);
    }

    public String member_offersUrl(String id,String mid){
        return appMainUrl() + "member_offers.php"+"?id=" + functions.encrypt(id)+"&mid=" + functions.encrypt(mid);
    }

    public String add_job_interestUrl(String id,String c){
        return appMainUrl() + "add_job_interest.php"+"?id=" + functions.encrypt(id)+"&c=" + functions.encrypt(c);
    }

    public String job_interestsUrl(String id){
        return appMainUrl() + "job_interests.php"+"?id=" + functions.encrypt(id);
    }
    public String delete_job_interestUrl(String id,String did){
        return appMainUrl() + "delete_job_interest.php"+"?id=" + functions.encrypt(id)+"&did=" + functions.encrypt(did);
    }

    /**
     * Unlike the methods around it, this one has no id parameter; name and phone are the only
     * values sent.
     */
    public String verify_phoneUrl(String name,String phone){
        return appMainUrl() + "verify_phone.php"+"?name=" + functions.encrypt(name)+"&phone=" + functions.encrypt(phone);
    }

    /**
     * lag and longitude are boxed Doubles joined to an empty string, so a null becomes the text
     * "null" rather than throwing, and 7.95 becomes "7.95". longitude is sent under the key long.
     */
    public String verify_codeUrl(String id, String code,Double lag,Double longitude){
        return appMainUrl() + "verify_code.php"+"?id=" + functions.encrypt(id)+"&code=" + functions.encrypt(code)+"&lag=" + functions.encrypt(""+lag)+"&long=" + functions.encrypt(""+longitude);
    }


    public String resend_codeUrl(String id){
        return appMainUrl() + "resend_code.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * The token argument is sent under the key fid.
     */
    public String record_firebase_tokenUrl(String id,String token){
        return appMainUrl() + "record_firebase_token.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(token);
    }

    /**
     * Seven values are encrypted in argument order; toid goes under to, to_name under toname, and
     * to_image under toimage.
     */
    public String sendMessageUrl(String id, String firebase_token, String toid, String to_name, String to_image, String mgs, String mgs_id){

        return  appMainUrl() + "message.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(firebase_token)+"&to="+functions.encrypt(toid)+"&toname="+functions.encrypt(to_name)+"&toimage="+functions.encrypt(to_image)+"&mgs="+functions.encrypt(mgs)+"&mgs_id="+functions.encrypt(mgs_id);
    }

    public String regionJsonUrl(String id){
        return appMainUrl() + "regions.php"+"?id=" + functions.encrypt(id);
    }

    public String townJsonUrl(String id,String regionCode){
        return appMainUrl() + "towns.php"+"?id=" + functions.encrypt(id)+"&region=" + functions.encrypt(regionCode);
    }

    public String business_categoriesUrl(String id){
        return appMainUrl() + "business_categories.php"+"?id=" + functions.encrypt(id);
    }

    public String allMessagesReadUrl(String id,String toid){
        return appMainUrl() + "update_all_messages_read.php"+"?id=" + functions.encrypt(id)+"&toid=" + functions.encrypt(toid);
    }

    /**
     * The token argument is sent under the key aid.
     */
    public String advertUrl(String id,String token){
        return appMainUrl() + "advert.php"+"?id=" + functions.encrypt(id)+"&aid=" + functions.encrypt(token);
    }

    public String searchFragmentUrl(String id){
        return appMainUrl() + "search_fragment.php"+"?id=" + functions.encrypt(id);
    }

    public String profileFragmentUrl(String id){
        return appMainUrl() + "profile_fragment.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * The only parameter, token, goes out under the key id.
     */
    public String wallet_balanceUrl(String token){
        return appMainUrl() + "wallet_balance.php"+"?id=" + functions.encrypt(token);
    }

    public String initiate_paymentUrl(String id,
                                      String amount,
                                      String vendor,
                                      String mobile_money_name,
                                      String mobile_money_phone,
                                      String kuulpay_phone,
                                      String kuulpay_token,
                                      String kuulpay_pin,
                                      String kuulpay_serial
    ){
        // Nine values are encrypted and appended in argument order; mobile_money_name and
        // mobile_money_phone appear under momo_name and momo_phone.
        return appMainUrl() + "top_up_wallet.php"+"?id=" + functions.encrypt(id)+
                "&amount=" + functions.encrypt(amount)+
                "&vendor=" + functions.encrypt(vendor)+
                "&momo_name=" + functions.encrypt(mobile_money_name)+
                "&momo_phone=" + functions.encrypt(mobile_money_phone)+
                "&kuulpay_phone=" + functions.encrypt(kuulpay_phone)+
                "&kuulpay_token=" + functions.encrypt(kuulpay_token)+
                "&kuulpay_pin=" + functions.encrypt(kuulpay_pin)+
                "&kuulpay_serial=" + functions.encrypt(kuulpay_serial);
    }

    /**
     * Takes the same two values as payment_responseUrl; only the script name differs.
     */
    public String payment_statusUrl(String id,String trans_id){
        return appMainUrl() + "payment_status.php"+"?id=" + functions.encrypt(id)+"&trans_id=" + functions.encrypt(trans_id);
    }

    public String payment_responseUrl(String id,String trans_id){
        return appMainUrl() + "payment_response.php"+"?id=" + functions.encrypt(id)+"&trans_id=" + functions.encrypt(trans_id);
    }

    public String walletUrl(String id){
        return appMainUrl() + "wallet.php"+"?id=" + functions.encrypt(id);
    }

    public String subscription_costUrl(String id){
        return appMainUrl() + "subscription_cost.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * yrs is sent as its digits; for example, 2 becomes "2".
     */
    public String subscribeUrl(String id,int yrs){
        return appMainUrl() + "subscribe.php"+"?id=" + functions.encrypt(id)+"&yrs=" + functions.encrypt((yrs+"").trim());
    }

    public String update_job_profileUrl(String id,String profile){
        return appMainUrl() + "update_job_profile.php"+"?id=" + functions.encrypt(id)+"&profile=" + functions.encrypt(profile);
    }

    /**
     * Targets update_profile.php, and name is the only value sent besides id.
     */
    public String update_nameUrl(String id,String name){
        return appMainUrl() + "update_profile.php"+"?id=" + functions.encrypt(id)+"&name=" + functions.encrypt(name);
    }
    public String update_phoneUrl(String id,String phone){
        return appMainUrl() + "update_phone.php"+"?id=" + functions.encrypt(id)+"&phone=" + functions.encrypt(phone);
    }
    /**
     * Targets confirm_phone.php and sends cid and code after id.
     */
    public String change_phoneUrl(String id,String cid,String code){
        return appMainUrl() + "confirm_phone.php"+"?id=" + functions.encrypt(id)+"&cid=" + functions.encrypt(cid)+"&code=" + functions.encrypt(code);
    }
    public String getOfferCostUrl(String id){
        return appMainUrl() + "offer_cost.php"+"?id=" + functions.encrypt(id);
    }
    public String getAdvertCostUrl(String id){
        return appMainUrl() + "advert_cost.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * Eight values are encrypted in argument order, with target turned into its decimal digits as
     * in validate_offer_formUrl.
     */
    public String validate_advert_formUrl(String id,String amount,String title,String desc,String image,String website,String more,int target){
        return appMainUrl() + "validate_advert_form.php"+
                "?id=" + functions.encrypt(id)+
                "&amount=" + functions.encrypt(amount)+
                "&title=" + functions.encrypt(title)+
                "&desc=" + functions.encrypt(desc)+
                "&image=" + functions.encrypt(image)+
                "&website=" + functions.encrypt(website)+
                "&more=" + functions.encrypt(more)+
                "&target=" + functions.encrypt((target+"").trim());
    }

    /**
     * The offer actions send the offer argument under fid.
     */
    public String activate_offerUrl(String id,String fid){
        return appMainUrl() + "activate_offer.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(fid);
    }

    public String pause_offerUrl(String id,String fid){
        return appMainUrl() + "pause_offer.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(fid);
    }

    public String resume_offerUrl(String id,String fid){
        return appMainUrl() + "resume_offer.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(fid);
    }

    public String delete_offerUrl(String id,String fid){
        return appMainUrl() + "delete_offer.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(fid);
    }
    public String my_offersUrl(String id){
        return appMainUrl() + "my_offers.php"+"?id=" + functions.encrypt(id);
    }

    public String advertsUrl(String id){
        return appMainUrl() + "adverts.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * The advert actions send their argument, named fid here, under the key ad instead.
     */
    public String pause_advertUrl(String id,String fid){
        return appMainUrl() + "pause_advert.php"+"?id=" + functions.encrypt(id)+"&ad=" + functions.encrypt(fid);
    }

    public String resume_advertUrl(String id,String fid){
        return appMainUrl() + "resume_advert.php"+"?id=" + functions.encrypt(id)+"&ad=" + functions.encrypt(fid);
    }

    public String delete_advertUrl(String id,String fid){
        return appMainUrl() + "delete_advert.php"+"?id=" + functions.encrypt(id)+"&ad=" + functions.encrypt(fid);
    }

    /**
     * Adds amount as a third encrypted value after ad.
     */
    public String activate_advertUrl(String id,String fid,String amount){
        return appMainUrl() + "activate_advert.php"+"?id=" + functions.encrypt(id)+"&ad=" + functions.encrypt(fid)+"&amount=" + functions.encrypt(amount) ;
    }

    public String ad_clickedUrl(String id,String fid){
        return appMainUrl() + "ad_clicked.php"+"?id=" + functions.encrypt(id)+"&ad=" + functions.encrypt(fid);
    }

    /**
     * Coordinates are handled as in jobs_nearbyUrl, but longitude goes under long rather than lon.
     */
    public String nearby_offersUrl(String id,double lat,double longitude){
        return appMainUrl() + "nearby_offers.php"+"?id=" + functions.encrypt(id)+"&lat=" + functions.encrypt((lat+"").trim())+"&long=" + functions.encrypt((longitude+"").trim());
    }

    public String offers_in_countryUrl(String id,double lat,double longitude){
        return appMainUrl() + "offers_in_country.php"+"?id=" + functions.encrypt(id)+"&lat=" + functions.encrypt((lat+"").trim())+"&long=" + functions.encrypt((longitude+"").trim());
    }

    public String subscribed_offersUrl(String id){
        return appMainUrl() + "subscribed_offers.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * In all four subscribe and unsubscribe methods, userid goes under the key tid.
     */
    public String subscribe_to_offerUrl(String id,String userid){
        return appMainUrl() + "subscribe_to_offer.php"+"?id=" + functions.encrypt(id)+"&tid=" + functions.encrypt(userid);
    }
    public String unsubscribe_to_offerUrl(String id,String userid){
        return appMainUrl() + "unsubscribe_to_offer.php"+"?id=" + functions.encrypt(id)+"&tid=" + functions.encrypt(userid);
    }

    public String subscribe_to_newsfeedUrl(String id,String userid){
        return appMainUrl() + "subscribe_to_newsfeed.php"+"?id=" + functions.encrypt(id)+"&tid=" + functions.encrypt(userid);
    }
    public String unsubscribe_to_newsfeedUrl(String id,String userid){
        return appMainUrl() + "unsubscribe_to_newsfeed.php"+"?id=" + functions.encrypt(id)+"&tid=" + functions.encrypt(userid);
    }
    public String subscribed_newsfeedUrl(String id){
        return appMainUrl() + "subscribed_newsfeed.php"+"?id=" + functions.encrypt(id);
    }

    /**
     * These literal addresses repeat the base instead of calling appMainUrl, so a host change must
     * be made here as well. Being static, they are usable without a Config.
     */
    public static final String FILE_CV_URL = "http://api.example/cv.php";
    public static final String FILE_UPLOAD_URL = "http://api.example/send_file.php";
    public static final String UPDATE_PIC_URL = "http://api.example/change_pic.php";
    public static final String OFFER_URL = "http://api.example/offer.php";
    public static final String ADVERT_URL = "http://api.example/advertise.php";

    /**
     * Appends filename unchanged to a separate file host, without calling functions.encrypt.
     */
    public String fileDownloadUrl(String filename){
        return "http://files.example/im_files/"+filename;
    }

    /**
     * The scope narrows from country to region to town by adding reg, and then town, to the sid
     * filter.
     */
    public String companies_in_townUrl(String id,String sid,String regcode,String town){
        return appMainUrl() + "companies_in_town.php"+"?id=" + functions.encrypt(id)+"&sid=" + functions.encrypt(sid)+"&reg=" + functions.encrypt(regcode)+"&town=" + functions.encrypt(town);
    }

    public String companies_in_regionUrl(String id,String sid,String regcode){
        return appMainUrl() + "companies_in_region.php"+"?id=" + functions.encrypt(id)+"&sid=" + functions.encrypt(sid)+"&reg=" + functions.encrypt(regcode);
    }

    public String companies_in_countryUrl(String id,String sid){
        return appMainUrl() + "companies_in_country.php"+"?id=" + functions.encrypt(id)+"&sid=" + functions.encrypt(sid);
    }

    /**
     * Unlike the other coordinate methods, latitude and longitude arrive as Strings and are
     * encrypted as given, with no concatenation or trim.
     */
    public String companies_nearbyUrl(String id,String serviceToken,String latitude,String longitude){
        return appMainUrl() + "companies_nearby.php"+"?id=" + functions.encrypt(id)+"&sid=" + functions.encrypt(serviceToken)+"&lat=" + functions.encrypt(latitude)+"&long=" + functions.encrypt(longitude);
    }
    public String companyServicesUrl(String id,String token){
        return appMainUrl() + "company_services.php"+"?id=" + functions.encrypt(id)+"&cid=" + functions.encrypt(token);
    }
    /**
     * The query order differs from the parameter order: fromid comes first under fid, then toid
     * under to, mgs_id under mid, and mgs_status under mstatus.
     */
    public String updateMessageStatusUrl(String id,String mgs_id,String mgs_status,String fromid,String toid){
        return appMainUrl() + "update_message_status.php"+"?id=" + functions.encrypt(id)+"&fid=" + functions.encrypt(fromid)+"&to=" + functions.encrypt(toid)+"&mid=" + functions.encrypt(mgs_id)+"&mstatus=" + functions.encrypt(mgs_status);
    }

    public String servicesUrl(String id,String cat){
        return appMainUrl() + "services.php"+"?id=" + functions.encrypt(id)+"&cat=" + functions.encrypt(cat);
    }


}
