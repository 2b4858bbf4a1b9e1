/*
 * Builds Resource-wrapped LiveData streams for five hotel requests: plain availability search,
 * filtered search, block availability, hotel details and popular cities. Each method creates an
 * anonymous NetworkBoundResource and returns its asLiveData(). In each one, createCall sends a
 * HotelService request and saveCallResult stores the response in a field of that same object.
 * loadFromApi then wraps that field in a new MutableLiveData, so it only carries data once
 * saveCallResult has run. The repository has no fields, and no state is shared between calls or
 * between the objects it returns.
 */
package com.melvedor.thinkapps.hotels.data.network

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvedor.thinkapps.hotels.data.Resource
import com.melvedor.thinkapps.hotels.data.model.BlockAvailability
import com.melvedor.thinkapps.hotels.data.model.Cities
import com.melvedor.thinkapps.hotels.data.model.HotelAvailability
import com.melvedor.thinkapps.hotels.data.model.HotelDetails
import com.melvedor.thinkapps.hotels.utils.Constants

/**
 * Stateless, so one instance can serve any number of callers; every method builds its own resource
 * object.
 */
class HotelRepository {

    /**
     * Search hotels list in given location.
     */
    fun searchHotels(
        latitude: Double,
        longitude: Double,
        radius: Int,
        checkin: String,
        checkout: String,
        room: String
    ): LiveData<Resource<HotelAvailability>> {
        // The response type and the result type are the same, so the stored item is handed back
        // unchanged.
        return object : NetworkBoundResource<HotelAvailability, HotelAvailability>() {
            var hoteAvailability: HotelAvailability? = null
            /**
             * Returns true unconditionally, so no branch here ever depends on cached data.
             */
            override fun shouldFetch(): Boolean {
                return true
            }

            /**
             * Keeps the response only in this object's field, so it is gone once the object is no
             * longer referenced.
             */
            override fun saveCallResult(item: HotelAvailability) {
                this.hoteAvailability = item

            }

            override fun createCall(): LiveData<ApiResponse<HotelAvailability>> {
                return HotelService.Factory.getHotelService()
                    .getHotelsAvailability(
                        latitude,
                        longitude,
                        radius,
                        checkin,
                        checkout,
                        room
                    )
            }

            /**
             * A fresh MutableLiveData is made on each call; if saveCallResult has not run yet, its
             * value is null.
             */
            override fun loadFromApi(): LiveData<HotelAvailability> {
                return MutableLiveData<HotelAvailability>().apply { value = hoteAvailability }
            }

        }.asLiveData()

    }

    /**
     * Search hotels list in given location with filters.
     */
    fun filterHotelSearchResults(
        latitude: Double,
        longitude: Double,
        radius: Int,
        checkin: String,
        checkout: String,
        room: Map<String, String>,
        orderBy: String,
        orderDir: String,
        offset: Int,
        filterBundle: Bundle
    ): LiveData<Resource<HotelAvailability>> {
        return object : NetworkBoundResource<HotelAvailability, HotelAvailability>() {
            var hoteAvailability: HotelAvailability? = null
            override fun shouldFetch(): Boolean {
                return true
            }

            override fun saveCallResult(item: HotelAvailability) {
                this.hoteAvailability = item
            }

            /**
             * Turns the filter Bundle into query arguments for filterHotelSearch. Any key missing
             * from the Bundle becomes null or a default value.
             */
            override fun createCall(): LiveData<ApiResponse<HotelAvailability>> {
                val hotelService = HotelService.Factory.getHotelService()

                // "show_test" is always sent as an extra, whatever filters are set.
                val extras = ArrayList<String>()
                extras.add("show_test")
                // The list holds one element whose text is the comma-joined include names, not one
                // element per name.
                val include: ArrayList<String> = arrayListOf(
                    "hotel_details,payment_terms,room_details,hotel_amenities"
                )

                // Only three option values are recognised below, and any other entry in this list
                // is ignored. For example, ["free_cancellation-key", "unknown"] yields only the
                // free-cancellation facility.
                val filterOptions: ArrayList<String>? =
                    filterBundle.getStringArrayList(Constants.FILTER_OPTIONS)

                val hotelFacilities = arrayListOf<String>()
                val deal = arrayListOf<String>()

                if (filterOptions != null) {
                    "filterOptions :" + filterOptions

                    // Free cancellation and "non_refundable" both go into the facility list, so
                    // choosing both sends both values.
                    if (filterOptions.contains(Constants.FREE_CANCELLATION)) {
                        hotelFacilities.add(Constants.FREE_CANCELLATION)
                    }

                    if (filterOptions.contains("non_refundable")) {
                        hotelFacilities.add("non_refundable")
                    }

                    // The show-deals option is sent as the deal value "smart", not under its own
                    // key.
                    if (filterOptions.contains(Constants.SHOW_DEALS)) {
                        deal.add("smart")
                    }
                }

                // Only the first selected meal plan is sent. An empty or missing list leaves
                // mealPlan null.
                val meals = filterBundle.getStringArrayList(Constants.MEAL_PLAN)
                var mealPlan: String? = null
                if (meals != null && meals.size > 0) {
                    mealPlan = meals[0]
                }
                // If the key is absent, the review score defaults to "1".
                val reviewScore = filterBundle.getString(Constants.REVIEW_SCORE, "1")

                var minPrice: Int? = null
                var maxPrice: Int? = null

                // The default "0-0" gives minPrice = 0 and maxPrice = 0, so the price arguments
                // are never left null by the default.
                val price = filterBundle.getString(Constants.PRICE_RANGE, "0-0")

                if (price != null) {
                    // The range must have the form "min-max" with integer parts. For example,
                    // "50-200" splits into ["50", "200"], giving minPrice 50 and maxPrice 200. A
                    // value without "-" throws when index 1 is read, and a non-numeric part throws
                    // NumberFormatException.
                    val splitPrice = price.split("-")

                    minPrice = splitPrice[0].toInt()
                    maxPrice = splitPrice[1].toInt()

                    "Splited Price:" + splitPrice

                }

                val TAG = "Review Score :$reviewScore Max:$maxPrice minPrice:$minPrice"

                //Get hotel Facilities
                val hotelP = filterBundle.getStringArrayList(Constants.HOTEL_FACILITIES)

                // The page size is fixed by Constants.HOTEL_LIST_PAGE_SIZE, and offset chooses the
                // page. The hotel facilities from the Bundle are passed unchanged, positionally
                // after the facilities built from filterOptions.
                return hotelService.filterHotelSearch(
                    latitude,
                    longitude,
                    radius,
                    checkin,
                    checkout,
                    room,
                    offset,
                    Constants.HOTEL_LIST_PAGE_SIZE,
                    hotelFacilities,
                    hotelP,
                    maxPrice,
                    minPrice,
                    mealPlan,
                    reviewScore,
                    filterBundle.getStringArrayList(Constants.PROPERTY_TYPE),
                    filterBundle.getStringArrayList(Constants.ROOM_FACILITIES),
                    deal,
                    stars = filterBundle.getStringArrayList(Constants.HOTEL_STARS),
                    extras = extras,
                    order_by = orderBy,
                    order = orderDir,
                    include = include
                )
            }

            override fun loadFromApi(): LiveData<HotelAvailability> {
                return MutableLiveData<HotelAvailability>().apply { value = hoteAvailability }
            }

        }.asLiveData()

    }

    /**
     * Check if hotel is available for given room and dates
     */
    fun getBlockAvailability(
        hotelId: Int,
        checkin: String,
        checkout: String,
        roomName: String
    ): LiveData<Resource<BlockAvailability>> {
        // Same flow as the searches, but the field holds the BlockAvailability response for one
        // hotel and room.
        return object : NetworkBoundResource<BlockAvailability, BlockAvailability>() {
            var blockAvailability: BlockAvailability? = null
            override fun shouldFetch(): Boolean {
                return true
            }

            override fun saveCallResult(item: BlockAvailability) {
                this.blockAvailability = item

            }

            override fun createCall(): LiveData<ApiResponse<BlockAvailability>> {
                val hotelService = HotelService.Factory.getHotelService()

                // As in the filtered search, all include names are packed into one comma-separated
                // element.
                val include: ArrayList<String> = arrayListOf(
                    "deal_flash,just_booked,number_of_rooms_left,photos,group_recommendations,mealplans,deal_smart,address_required,addon_type,cancellation_info"
                )


                // roomName is sent as the blocks parameter, and rows = 1 asks for a single row.
                return hotelService.getBlockAvailability(
                    hotelId, checkin = checkin,
                    checkout = checkout,
                    blocks = roomName,
                    agentId = "YOUR_AGENT_ID",
                    rows = 1,
                    include = include
                )
            }

            override fun loadFromApi(): LiveData<BlockAvailability> {
                return MutableLiveData<BlockAvailability>().apply { value = blockAvailability }
            }

        }.asLiveData()

    }

    /**
     * Fetch Hotel Details
     */
    fun getHotelDetails(hotelId: Int): LiveData<Resource<HotelDetails>> {
        // Fetches details for a single hotelId and keeps the response in this object's own field,
        // so separate calls never share results.
        return object : NetworkBoundResource<HotelDetails, HotelDetails>() {
            var hotelDetails: HotelDetails? = null
            override fun shouldFetch(): Boolean {
                return true
            }

            override fun saveCallResult(item: HotelDetails) {
                this.hotelDetails = item
            }

            override fun createCall(): LiveData<ApiResponse<HotelDetails>> {
                return HotelService.Factory.getHotelService().getHotelDetails(hotelId)
            }

            override fun loadFromApi(): LiveData<HotelDetails> {
                return MutableLiveData<HotelDetails>().apply { value = hotelDetails }
            }

        }.asLiveData()

    }

    /**
     * Get cities
     */
    fun getPopularCities(
        city_ids: List<String>,
        countries: List<String>,
        languages: List<String>,
        offset: Int = 1,
        rows: Int = 10
    ): LiveData<Resource<Cities>> {
        // With the default arguments, the request asks for offset 1 and 10 rows.
        return object : NetworkBoundResource<Cities, Cities>() {
            var cities: Cities? = null
            override fun shouldFetch(): Boolean {
                return true
            }

            override fun saveCallResult(item: Cities) {
                this.cities = item
            }

            /**
             * The three lists are passed through as given, with no filtering or de-duplication
             * here.
             */
            override fun createCall(): LiveData<ApiResponse<Cities>> {
                return HotelService.Factory.getHotelService()
                    .getPopularCities(city_ids, countries, languages, offset, rows)
            }

            override fun loadFromApi(): LiveData<Cities> {
                return MutableLiveData<Cities>().apply { value = cities }
            }

        }.asLiveData()

    }

}
