/*
 * Shows a date picker dialog that lets the user choose dates from now to six months ahead, and
 * writes the chosen dates into the activity-scoped HotelSearchViewModel. The caller passes a
 * "source" string through getInstance, and onCreate reads it back. onViewCreated sets up the
 * calendar and the buttons. onDateSelected keeps the picker's current selection in dateList, and
 * the save button reads it. Saving with two or more dates sets both check-in and check-out. With
 * one date, source decides which of the two is set.
 */
package com.melvedor.thinkapps.hotels.ui.search.dates

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProviders
import com.melvedor.thinkapps.hotels.R
import com.melvedor.thinkapps.hotels.ui.search.HotelSearchViewModel
import com.savvi.rangedatepicker.CalendarPickerView
import com.savvi.rangedatepicker.CalendarPickerView.SelectionMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.MONTH
import java.util.Date
import java.util.Locale

class DateViewFragment : DialogFragment(), CalendarPickerView.OnDateSelectedListener {

    private var datePickerView: CalendarPickerView? = null

    /**
     * Replaced whole on each selection. It stays empty until a date is tapped, and the save button
     * treats empty as nothing chosen.
     */
    private var dateList : List<Date> = listOf()

    private lateinit var viewModel: HotelSearchViewModel

    /**
     * Matched case-insensitively against "check-in" or "check-out" when saving a single date. Any
     * other value, including the empty default, leaves both view model fields unchanged.
     */
    private var source : String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the activity, not this fragment, so the screen that opened the dialog shares
        // the instance and sees the dates written on save.
        viewModel = ViewModelProviders.of(this.requireActivity()).get(HotelSearchViewModel::class.java)
        if (arguments != null) {
            if (arguments!!["source"] != null) {
                source = "${arguments!!.getString("source")}"
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_date_view_fragment, container, false)
    }

    override fun onDateSelected(date: Date?) {
        "onDateSelected $date :${datePickerView?.selectedDates?.size}"
        dateList = datePickerView!!.selectedDates
    }

    override fun onDateUnselected(date: Date?) {
        "onDateUnselected $date :${datePickerView?.selectedDates?.size}"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val currentDate = Calendar.getInstance()
        val sixMonthLater = Calendar.getInstance()
        // The selectable window runs from the current moment to the same day six months later.
        sixMonthLater.add(MONTH, 6)

        datePickerView = view.findViewById(R.id.date_picker_view)

        datePickerView?.init(currentDate.time, sixMonthLater.time, SimpleDateFormat("MMMM, yyyy", Locale.ENGLISH))
            ?.inMode(SelectionMode.RANGE)

        datePickerView?.setOnDateSelectedListener(this)

        val btnCloseDateView : ImageButton? = view.findViewById(R.id.btn_close_date_view)
        btnCloseDateView?.setOnClickListener {
            activity!!.supportFragmentManager.popBackStack()
        }

        val btnSave : Button? = view.findViewById(R.id.btn_save)
        btnSave?.setOnClickListener {
            "Size :${dateList.size} :$source"
            // Two or more dates are saved as a range. For example, a list of 4 dates sets check-in
            // from index 0 and check-out from index 3.
            if (dateList.size > 1) {
                viewModel.dateCheckIn.value = dateList[0]
                viewModel.dateCheckOut.value = dateList[dateList.size - 1]
                activity!!.supportFragmentManager.popBackStack()
            } else if (dateList.size == 1) {
                if (source.equals("check-in", true)) {
                    viewModel.dateCheckIn.value = dateList[0]
                } else if (source.equals("check-out", true)) {
                    viewModel.dateCheckOut.value = dateList[0]
                }
                activity!!.supportFragmentManager.popBackStack()
            } else {
                Toast.makeText(context, "Select Date Range", Toast.LENGTH_SHORT).show()
            }
        }

    }

    companion object {
        /**
         * Stores the bundle as arguments, so a "source" entry in it is read back in onCreate.
         */
        fun getInstance(bundle: Bundle): DateViewFragment {
            val fragment = DateViewFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
