/*
 * Builds one Retrofit service over OkHttp the first time it is asked for, then hands that same
 * service to every caller that posts form data to the web service. getClient puts together an HTTP
 * client with a logging interceptor, a Gson converter and Constants.BASE_URL, and keeps the
 * generated proxy in a static field for all later calls. The nested interface declares each call.
 * All of them except addUser post to the same relative path, so they are told apart only by the
 * SPName field and their other form fields. Each method returns an unsent Call whose JSON reply
 * Gson maps onto the named model class.
 */
package com.valrinia.restclient;

import com.valrinia.restmodel.AddUserModel;
import com.valrinia.restmodel.AdvertModel;
import com.valrinia.restmodel.BookingModel;
import com.valrinia.restmodel.BusinessModel;
import com.valrinia.restmodel.DriverAvailabilityModel;
import com.valrinia.restmodel.FavoriteModel;
import com.valrinia.restmodel.FeedbackModel;
import com.valrinia.restmodel.ForgotModel;
import com.valrinia.restmodel.FriendModel;
import com.valrinia.restmodel.LocationTrackingModel;
import com.valrinia.restmodel.MapModel;
import com.valrinia.restmodel.MessageCounterModel;
import com.valrinia.restmodel.MessageModel;
import com.valrinia.restmodel.PassengerCompassModel;
import com.valrinia.restmodel.PinDetailModel;
import com.valrinia.restmodel.PlaceModel;
import com.valrinia.restmodel.RoleSelectionModel;
import com.valrinia.restmodel.UserModel;
import com.valrinia.util.Constants;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Nothing here needs an instance: getClient is the only entry point and all state lives in a
 * static field.
 */
public class RestClient {

    /**
     * Null until the first getClient call, then reused for the life of the process, so every
     * caller shares one OkHttpClient, its connection pool and its interceptor.
     */
    private static GitApiInterface gitApiInterface;

    /**
     * Returns the cached proxy and builds it only on the first call; later calls skip the builder
     * work and return the same object.
     */
    public static GitApiInterface getClient() {
        if (gitApiInterface == null) {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // request bodies carry pass codes, so only request lines and status are logged
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // Added as an application interceptor, so it logs each call once as the caller issued
            // it, not each redirect or retry that OkHttp performs underneath.
            httpClient.addInterceptor(logging);
            // Relative paths such as WebServices/GetSPData resolve against BASE_URL, which must
            // end with a slash or baseUrl throws IllegalArgumentException; GsonConverterFactory is
            // what turns each JSON reply into the Call's model type.
            Retrofit builder = new Retrofit.Builder()
                    .baseUrl(Constants.BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
            // create returns a dynamic proxy that reads each method's annotations on its first
            // invocation, so a bad annotation shows up as an exception at that call rather than
            // here.
            gitApiInterface = builder.create(GitApiInterface.class);
        }

        return gitApiInterface;
    }

    public interface GitApiInterface {

        /**
         * Sends three contact details alongside SPName. A null detail leaves that field out
         * entirely, whereas an empty string is still sent as an empty value.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<FriendModel> checkAddFriend(@Field("SPName") String spName,
                                         @Field("Fullname") String fullname,
                                         @Field("EmailAddress") String emailAddress,
                                         @Field("Telephone") String telephone);

        /**
         * Takes the same contact fields as checkAddFriend plus NumberRequired, but the reply is
         * parsed as UserModel, so callers need a Callback typed for UserModel rather than
         * FriendModel.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<UserModel> checkUser(@Field("SPName") String spName,
                                  @Field("Fullname") String fullname,
                                  @Field("EmailAddress") String emailAddress,
                                  @Field("Telephone") String telephone,
                                  @Field("NumberRequired") String numberRequired);

        /**
         * Needs only SPName and PersonId; a null PersonId leaves the body with SPName alone.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<FavoriteModel> getFavorites(@Field("SPName") String spName,
                                         @Field("PersonId") String personId);


        /**
         * Carries the caller's position, the visible map bounds as north-east and south-west
         * corners, filter flags and the requestor identity. The coordinates are boxed Doubles, so
         * a null leaves that coordinate out, while Accuracy and every int flag are primitives and
         * always sent. For example, accuracy 12.5f goes as 12.5 and femaleDriverRequired 1 goes as
         * 1. Arguments must follow the declared order exactly, because many neighbouring
         * parameters share a type and a swap still compiles.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<MapModel> getMapData(@Field("SPName") String spName,
                                  @Field("BusinessId") String businessId,
                                  @Field("DriverId") String driverId,
                                  @Field("PersonId") String personId,
                                  @Field("BookingId") String bookingId,
                                  @Field("Longitude") Double longitude,
                                  @Field("Latitude") Double latitude,
                                  @Field("Accuracy") float accuracy,
                                  @Field("POVLongitude") Double povLongitude,
                                  @Field("POVLatitude") Double povLatitude,
                                  @Field("NorthEastLongitude") Double northEastLongitude,
                                  @Field("NorthEastLatitude") Double northEastLatitude,
                                  @Field("SouthWestLongitude") Double southWestLongitude,
                                  @Field("SouthWestLatitude") Double southWestLatitude,
                                  @Field("RequiredDateTime") String requiredDateTime,
                                  @Field("TimeAdjustment") int timeAdjustment,
                                  @Field("FemaleDriverRequired") int femaleDriverRequired,
                                  @Field("DisabledAccessRequired") int disabledAccessRequired,
                                  @Field("FavouritesOnly") int favouritesOnly,
                                  @Field("VehicleTypesRequired") int vehicleTypesRequired,
                                  @Field("MaxEstimatedCost") int maxEstimatedCost,
                                  @Field("RegistrationTypesRequired") int registrationTypesRequired,
                                  @Field("PusherAware") int pusherAware,
                                  @Field("TitleInformation") int titleInformation,
                                  @Field("RequestorBusinessId") String requestorBusinessId,
                                  @Field("RequestorDriverId") String requestorDriverId,
                                  @Field("RequestorPersonId") String requestorPersonId,
                                  @Field("RequestorBookingId") String requestorBookingId,
                                  @Field("NumberRequired") String numberRequired);


        /**
         * Uses the same two fields as getFavorites and differs only in the model the reply is
         * parsed into.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<FriendModel> getFriends(@Field("SPName") String spName,
                                     @Field("PersonId") String personId);

        /**
         * Adds FriendId to the PersonId pair and reads the reply into the same FriendModel as
         * getFriends, so one handler can serve both.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<FriendModel> getFriendProfile(@Field("SPName") String spName,
                                           @Field("PersonId") String personId,
                                           @Field("FriendId") String friendId);


        /**
         * Unlike the other list calls, NumberRequired is an int here and so cannot be omitted, and
         * EmergencyContact always goes as true or false.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<FriendModel> getEmergencyFriends(@Field("SPName") String spName,
                                              @Field("PersonId") String personId,
                                              @Field("EmergencyContact") boolean emergencyContact,
                                              @Field("NumberRequired") int numberRequired);

        /**
         * The only method that posts to WebServices/RegisteredPassenger, and it sends no SPName.
         * PersonPhoto travels as a form string, so the caller must supply any image already as
         * text, and form encoding percent-escapes reserved characters, which makes long values
         * grow in the body.
         */
        @FormUrlEncoded
        @POST("WebServices/RegisteredPassenger")
        Call<AddUserModel> addUser(
                @Field("FullName") String fullName,
                @Field("PersonPhoto") String personPhoto,
                @Field("EmailAddress") String emailAddress,
                @Field("Telephone") String telephone);

        /**
         * Identifies the booking by PersonId and BookingId alone; getBookingData adds the business
         * and driver ids for the same reply type.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<BookingModel> getBookings(@Field("SPName") String spName,
                                       @Field("PersonId") String personId,
                                       @Field("BookingId") String bookingId);

        /**
         * Shares BookingModel with getBookings, getPassengerBookingData, getQuotes and
         * getDriverBookingData, so one response handler can serve all five.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<BookingModel> getBookingData(@Field("SPName") String spName,
                                          @Field("BusinessId") String businessId,
                                          @Field("DriverId") String driverId,
                                          @Field("PersonId") String personId,
                                          @Field("BookingId") String bookingId);

        /**
         * Paged call: PageNumber and RecordsPerPage are primitives and always sent, while
         * NumberRequired is a String and is dropped when null. For example, page 2 with 20 records
         * sends PageNumber=2 and RecordsPerPage=20.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<FeedbackModel> getFeedback(@Field("SPName") String spName,
                                        @Field("BusinessId") String businessId,
                                        @Field("DriverId") String driverId,
                                        @Field("PersonId") String personId,
                                        @Field("BookingId") String bookingId,
                                        @Field("PassengerView") boolean passengerView,
                                        @Field("NumberRequired") String numberRequired,
                                        @Field("PageNumber") int pageNumber,
                                        @Field("RecordsPerPage") int recordsPerPage);

        /**
         * IsMobile is a boxed Boolean, so passing null omits it, whereas IsResendProcess is
         * primitive and always present.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<ForgotModel> getForgotPasswordViaMobile(@Field("SPName") String spName,
                                                     @Field("Telephone") String telephone,
                                                     @Field("IsMobile") Boolean isMobile,
                                                     @Field("IsResendProcess") boolean isResendProcess);

        /**
         * Mirrors the mobile variant with EmailAddress in place of Telephone, with the same model
         * and the same handling of the two flags.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<ForgotModel> getForgotPasswordViaEmail(@Field("SPName") String spName,
                                                    @Field("EmailAddress") String emailAddress,
                                                    @Field("IsMobile") Boolean isMobile,
                                                    @Field("IsResendProcess") boolean isResendProcess);

        /**
         * Returns UserModel, the same type as checkUser, getPassengerProfile and getDriverProfile,
         * so the login result can be handled like any other profile reply.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<UserModel> getLoginProfileViaMobile(@Field("SPName") String spName,
                                                 @Field("Telephone") String telephone,
                                                 @Field("PassCode") String passCode);

        /**
         * Mirrors the mobile login, with EmailAddress in place of Telephone; a null address sends
         * only SPName and PassCode.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<UserModel> getLoginProfileViaEmail(@Field("SPName") String spName,
                                                @Field("EmailAddress") String emailAddress,
                                                @Field("PassCode") String passCode);

        /**
         * Looks up a profile by PersonId alone, unlike getDriverProfile, which needs both a driver
         * and a business id.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<UserModel> getPassengerProfile(@Field("SPName") String spName,
                                            @Field("PersonId") String personId);


        /**
         * Range and NumberRequired are Strings, so the caller formats any numeric value itself,
         * and a null leaves that field out.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<PlaceModel> getPlaces(@Field("SPName") String spName,
                                   @Field("BusinessId") String businessId,
                                   @Field("DriverId") String driverId,
                                   @Field("PersonId") String personId,
                                   @Field("Range") String range,
                                   @Field("NumberRequired") String numberRequired);

        /**
         * Keyed by a single point-of-interest id instead of the entity id set used by getPlaces;
         * both are parsed into PlaceModel.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<PlaceModel> getUpdatedPlaces(@Field("SPName") String spName,
                                          @Field("EntityPointOfInterestId") String entityPointOfInterestId,
                                          @Field("Range") String range,
                                          @Field("NumberRequired") String numberRequired);

        /**
         * ValidFrom and ValidTo are plain strings sent as given, so their date format is whatever
         * the caller builds.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<BookingModel> getPassengerBookingData(@Field("SPName") String spName,
                                                   @Field("PersonId") String personId,
                                                   @Field("ValidFrom") String validFrom,
                                                   @Field("ValidTo") String validTo,
                                                   @Field("NumberRequired") String numberRequired);

        /**
         * Unlike getMapData, every coordinate here is a primitive double, so none can be omitted
         * and a missing value has to be passed as some number; 0.0, for example, is sent as 0.0.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<PassengerCompassModel> getPassengerPlaces(@Field("SPName") String spName,
                                                       @Field("BusinessId") String businessId,
                                                       @Field("DriverId") String driverId,
                                                       @Field("PersonId") String personId,
                                                       @Field("Longitude") double longitude,
                                                       @Field("Latitude") double latitude,
                                                       @Field("NorthEastLongitude") double northEastLongitude,
                                                       @Field("NorthEastLatitude") double northEastLatitude,
                                                       @Field("SouthWestLongitude") double southWestLongitude,
                                                       @Field("SouthWestLatitude") double southWestLatitude,
                                                       @Field("Range") String range,
                                                       @Field("NumberRequired") String numberRequired);


        /**
         * Sends two identity sets: the target's BusinessId, DriverId, PersonId and BookingId, and
         * the requestor's four, the same requestor fields that getMapData and getAdvertData carry.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<PinDetailModel> getPinDetails(@Field("SPName") String spName,
                                           @Field("BusinessId") String businessId,
                                           @Field("DriverId") String driverId,
                                           @Field("PersonId") String personId,
                                           @Field("BookingId") String bookingId,
                                           @Field("RequestorBusinessId") String requestorBusinessId,
                                           @Field("RequestorDriverId") String requestorDriverId,
                                           @Field("RequestorPersonId") String requestorPersonId,
                                           @Field("RequestorBookingId") String requestorBookingId);

        /**
         * QuoteOnly is primitive, so the flag is always present as true or false even when the
         * caller does not care.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<BookingModel> getQuotes(@Field("SPName") String spName,
                                     @Field("PersonId") String personId,
                                     @Field("BookingId") String bookingId,
                                     @Field("QuoteOnly") boolean quoteOnly,
                                     @Field("NumberRequired") String numberRequired);


        /**
         * Combines the identity set, a Status string, QuoteOnly and the ValidFrom/ValidTo window
         * of getPassengerBookingData; with nine String arguments in a row, argument order is easy
         * to get wrong without a compile error.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<BookingModel> getDriverBookingData(@Field("SPName") String spName,
                                                @Field("BusinessId") String businessId,
                                                @Field("DriverId") String driverId,
                                                @Field("PersonId") String personId,
                                                @Field("BookingId") String bookingId,
                                                @Field("Status") String status,
                                                @Field("QuoteOnly") boolean quoteOnly,
                                                @Field("ValidFrom") String validFrom,
                                                @Field("ValidTo") String validTo,
                                                @Field("NumberRequired") String numberRequired);

        /**
         * Takes only BusinessId; the reply type BusinessModel is used by no other method here.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<BusinessModel> getBusinessProfile(@Field("SPName") String spName,
                                               @Field("BusinessId") String businessId);

        /**
         * Takes DriverId before BusinessId, the reverse of the order in most other methods here,
         * so positional calls must follow this declaration.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<UserModel> getDriverProfile(@Field("SPName") String spName,
                                         @Field("DriverId") String driverId,
                                         @Field("BusinessId") String businessId);

        /**
         * Parsed into RoleSelectionModel and keyed by PersonId alone.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<RoleSelectionModel> getEntityTypes(@Field("SPName") String spName,
                                                @Field("PersonId") String personId);

        /**
         * Keyed by business and driver only; no PersonId or BookingId is sent.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<DriverAvailabilityModel> getDriverAvailability(@Field("SPName") String spName,
                                                            @Field("BusinessId") String businessId,
                                                            @Field("DriverId") String driverId);

        /**
         * Sends the same identity fields as getBookingData but is read as LocationTrackingModel;
         * repeated polling needs a fresh Call each time, since a Call runs only once.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<LocationTrackingModel> fetchTracking(@Field("SPName") String spName,
                                                 @Field("BusinessId") String businessId,
                                                 @Field("DriverId") String driverId,
                                                 @Field("PersonId") String personId,
                                                 @Field("BookingId") String bookingId);


        /**
         * Addresses one thread by ChatThreadId and ChatId; either one left null is dropped from
         * the body.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<MessageModel> getDetailMessages(@Field("SPName") String spName,
                                             @Field("ChatThreadId") String chatThreadId,
                                             @Field("ChatId") String chatId);

        /**
         * Sender ids and recipient ids are separate triples of Strings, so swapping the two groups
         * compiles and sends a request with the roles reversed.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<MessageModel> getMessages(@Field("SPName") String spName,
                                       @Field("SenderBusinessId") String senderBusinessId,
                                       @Field("SenderDriverId") String senderDriverId,
                                       @Field("SenderPersonId") String senderPersonId,
                                       @Field("BusinessId") String businessId,
                                       @Field("DriverId") String driverId,
                                       @Field("PersonId") String personId,
                                       @Field("NumberRequired") String numberRequired);

        /**
         * Adds BusinessContactId to the usual business, driver and person ids and reads the reply
         * into MessageCounterModel.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<MessageCounterModel> getMessagesCounter(@Field("SPName") String spName,
                                                     @Field("BusinessId") String businessId,
                                                     @Field("DriverId") String driverId,
                                                     @Field("PersonId") String personId,
                                                     @Field("BusinessContactId") String businessContactId);

        /**
         * Pairs one AdvertId with the requestor's four ids, all Strings, so any of them can be
         * left out by passing null.
         */
        @FormUrlEncoded
        @POST("WebServices/GetSPData")
        Call<AdvertModel> getAdvertData(@Field("SPName") String spName,
                                                     @Field("AdvertId") String advertId,
                                                     @Field("RequestorBusinessId") String requestorBusinessId,
                                                     @Field("RequestorDriverId") String requestorDriverId,
                                                     @Field("RequestorPersonId") String requestorPersonId,
                                                     @Field("RequestorBookingId") String requestorBookingId);

    }
}
