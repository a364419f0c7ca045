/*
 * Holds app-wide static values shared across the app: OAuth client credentials, the API base URL
 * and user-agent string, fixed category and session ids, intent keys, local image file names,
 * colors and local broadcast action names.
 */
package com.brivovio.AppConstants;

public class AppConstants {

        //Oauth code for app
        public static String OAUTH_CLIENTID = "YOUR_OAUTH_CLIENT_ID";
        public static String OAUTH_SECRET = "YOUR_OAUTH_SECRET";


        public static String API_BASE_URL = "https://api.app-backend.example/api/v2/";

        public static String USER_AGENT = "BRIVOVIO_iOS/95";


        /**
         * Only this id is declared final here; the other ids below are plain statics that any code
         * can reassign.
         */
        public static final int RECENT_CATEOGRY_ID = 9876363;
        public static int TRENDING_CATEGORY_ID = 1112;
        public static int PLACEHOLDER_CATEGORY_ID = 1111;

        /**
         * The three search session ids are distinct small integers, 1 to 3.
         */
        public static int SEARCH_PHOTO_SESSION_ID = 1;
        public static int SEARCH_TASK_SESSION_ID = 2;
        public static int SEARCH_USER_SESSION_ID = 3;

        public static String INTENT_LIST_RESOURCE_TYPE = "resourceTypeEnum";

        public static String PROFILE_IMAGE_FILE_PATH = "profile_image.jpg";
        public static String BANNER_IMAGE_FILE_PATH = "banner_image.jpg";
        public static String CAMERA_IMAGE_FILE_PATH = "camera_image.jpg";


        public static int UNCATEGORIZED_TASK_ID = 27369;


        public static int LOADING_VIEW_TYPER_ID = 9191919;


        public static int MAIN_COLOR = 0xFFE24B08;

        public static String SHARE_URL = "http://share-link.example/";


        public static final int FACEBOOK_BLUE = 0xFF3B5998;
        public static final int TWITTER_BLUE = 0xFF4099FF;
        public static final int INSTAGRAM_BLUE = 0xFF007BB5;



        // Activity name key and broadcast actions for photo upload status updates
        public static final String ACTIVITY_NAME = "ActivityName";
        /**
         * Used as LocalBroadcastManager filter actions; the tab controller shows a success toast
         * on publish, and on timeout shows the "photoUploadError" extra when extras exist.
         */
        public static final String BROADCAST_PHOTO_PUBLISHED = "photoWasPublished";
        public static final String BROADCAST_PHOTO_UPLOAD_TIMEOUT = "photoUploadTimeout";




}
