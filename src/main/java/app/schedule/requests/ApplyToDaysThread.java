package app.schedule.requests;

import com.pelvilor.manythingviewer.Activities.Scheduling.SchedulingFilters;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Clears the entries of one category on the given days, before the entries copied to those days
 * are saved.
 */
public class ApplyToDaysThread extends Thread {
    public final ApiRequest request;
    public final SchedulingFilters.CategoryFilter filter;
    public final Set<Integer> days;

    public ApplyToDaysThread(ApiRequest request, SchedulingFilters.CategoryFilter filter, Set<Integer> days) {
        this.request = request;
        this.filter = filter;
        this.days = days;
    }

    @Override
    public void run() {
        StringBuilder dayList = new StringBuilder();
        for (Integer day : days) {
            if (dayList.length() > 0) {
                dayList.append(",");
            }
            dayList.append(day);
        }
        List<NameValuePair> query = new ArrayList<>();
        query.add(new BasicNameValuePair("category", filter.toString()));
        query.add(new BasicNameValuePair("days", dayList.toString()));
        request.send("DELETE", "", query, null);
    }
}
