/*
 * Registers the model keys with the base ModelFactory. Each GarremexModelKey constant names one
 * response model and carries the Builder class that parses it. The protected constructor hands the
 * whole enum to the superclass. The keys expose their lowercase name and builder class through the
 * ModelKey methods.
 */
package com.seldarel.client.model.factory;

import com.seldarel.client.model.mobzillaservice.GarremexCarrierList;
import com.seldarel.client.model.mobzillaservice.GarremexCarrierStoresList;
import com.seldarel.client.model.mobzillaservice.GarremexChannelsGroupsList;
import com.seldarel.client.model.mobzillaservice.GarremexCitiesList;
import com.seldarel.client.model.mobzillaservice.GarremexCountriesList;
import com.seldarel.client.model.mobzillaservice.GarremexCustomPlaylists;
import com.seldarel.client.model.mobzillaservice.GarremexEula;
import com.seldarel.client.model.mobzillaservice.GarremexGenresList;
import com.seldarel.client.model.mobzillaservice.GarremexHelpList;
import com.seldarel.client.model.mobzillaservice.GarremexLogin;
import com.seldarel.client.model.mobzillaservice.GarremexLoginDemo;
import com.seldarel.client.model.mobzillaservice.GarremexMSISDN;
import com.seldarel.client.model.mobzillaservice.GarremexMusicSearchResults;
import com.seldarel.client.model.mobzillaservice.GarremexNewMusicSearchResults;
import com.seldarel.client.model.mobzillaservice.GarremexPlaylist;
import com.seldarel.client.model.mobzillaservice.GarremexPreloadGenresList;
import com.seldarel.client.model.mobzillaservice.GarremexRegionsList;
import com.seldarel.client.model.mobzillaservice.GarremexSocialNetworkAppsList;
import com.seldarel.client.model.mobzillaservice.GarremexSocialNetworkMessage;
import com.seldarel.client.model.mobzillaservice.GarremexSubscriptionOptions;
import com.seldarel.client.model.mobzillaservice.GarremexTopList;
import com.seldarel.client.model.mobzillaservice.GarremexUserProfile;

/**
 * Factory for model objects.
 * 
 */
public class GarremexModelFactory extends ModelFactory {

	/**
	 * Passes every GarremexModelKey constant to the base factory, so a key added to the enum needs
	 * no change here.
	 */
	protected GarremexModelFactory() {
		super(GarremexModelKey.values());
	}

	/**
	 * Keys of the model objects, each mapped to the builder inner class of
	 * its entity.
	 * 
	 */
	public enum GarremexModelKey implements ModelKey {

		/**
		 * Each key pairs a lowercase string name with the nested Builder class of its model, for
		 * example GarremexCarrierList.Builder for the carrier list.
		 */
		GARREMEX_CARRIER_LIST("garremex_carrier_list", GarremexCarrierList.Builder.class),
		GARREMEX_CHANNELS_GROUPS_LIST("garremex_channels_groups_list", GarremexChannelsGroupsList.Builder.class),
		/**
		 * GarremexCountriesList.Builder accepts both JSON and XML, whereas builders such as
		 * GarremexCarrierList.Builder throw UnsupportedSourceException for JSON.
		 */
		GARREMEX_COUNTRIES_LIST("garremex_countries_list", GarremexCountriesList.Builder.class),
		GARREMEX_CUSTOM_PLAYLISTS("garremex_custom_playlists", GarremexCustomPlaylists.Builder.class),
		GARREMEX_PLAYLIST("garremex_playlist", GarremexPlaylist.Builder.class),
		GARREMEX_EULA("garremex_eula", GarremexEula.Builder.class),
		GARREMEX_GENRES_LIST("garremex_genres_list", GarremexGenresList.Builder.class),
		GARREMEX_HELP_LIST("garremex_help_list", GarremexHelpList.Builder.class),
		/**
		 * GarremexCarrierStoresList.Builder parses XML only; its JSON path throws
		 * UnsupportedSourceException.
		 */
		GARREMEX_CARRIER_STORES_LIST("garremex_carrier_stores_list", GarremexCarrierStoresList.Builder.class),
		GARREMEX_SUBSCRIPTION_OPTIONS("garremex_subscription_options", GarremexSubscriptionOptions.Builder.class),
		GARREMEX_LOGIN("garremex_login", GarremexLogin.Builder.class),
		GARREMEX_USER_PROFILE("garremex_user_profile", GarremexUserProfile.Builder.class),
		GARREMEX_MUSIC_SEARCH_RESULTS("garremex_music_search_results", GarremexMusicSearchResults.Builder.class),
		GARREMEX_NEW_MUSIC_SEARCH_RESULTS("garremex_new_music_search_results", GarremexNewMusicSearchResults.Builder.class),
		GARREMEX_PRELOAD_GENRES_LIST("garremex_preload_genres_list", GarremexPreloadGenresList.Builder.class),
		GARREMEX_SOCIAL_NETWORK_APPS_LIST("garremex_social_network_apps_list", GarremexSocialNetworkAppsList.Builder.class),
		GARREMEX_SOCIAL_NETWORK_MESSAGE("garremex_social_network_message", GarremexSocialNetworkMessage.Builder.class),
		GARREMEX_TOP_LIST("garremex_top_list", GarremexTopList.Builder.class),
		GARREMEX_MSISDN("garremex_msisdn", GarremexMSISDN.Builder.class),
		GARREMEX_LOGIN_DEMO("garremex_login_demo", GarremexLoginDemo.Builder.class),
		GARREMEX_REGIONS_LIST("garremex_regions_list", GarremexRegionsList.Builder.class),
		/**
		 * GarremexCitiesList.Builder, like the countries builder, reads a top-level JSON array as
		 * well as XML.
		 */
		GARREMEX_CITIES_LIST("garremex_cities_list", GarremexCitiesList.Builder.class);
		
		/**
		 * Lowercase key string returned by getName; it is set once in the constructor and never
		 * reassigned.
		 */
		private String name;
		/**
		 * Class object of the nested Builder. This enum never instantiates it and only returns it
		 * through getBuilderClass, so it is typed Class<?>.
		 */
		private Class<?> builderClass;

		/**
		 * Enum constructors are implicitly private; each constant's two arguments fill name and
		 * builderClass.
		 */
		private GarremexModelKey(String name, Class<?> builderClass) {
			this.name = name;
			this.builderClass = builderClass;
		}

		/**
		 * Returns the lowercase string, for example "garremex_carrier_list". This differs from the
		 * enum's own name(), which gives "GARREMEX_CARRIER_LIST".
		 */
		@Override
		public String getName() {
			return name;
		}

		/**
		 * Returns the Class object as stored, for example GarremexCountriesList.Builder.class for
		 * GARREMEX_COUNTRIES_LIST; nothing here creates a builder from it.
		 */
		@Override
		public Class<?> getBuilderClass() {
			return builderClass;
		}

	}

}
