// Stand-in for holiday.calendar.model.HolidayItem of the holiday-calendar library (not served): one
// festival of the reminder calendar. No caller reads its members yet.
package holiday.calendar.model

class HolidayItem
