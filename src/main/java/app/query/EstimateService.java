/*
 * Extends a query result with estimated rows for later periods. estimate takes the row list stored
 * under key "0", gets a DatePeriod from QueryFactory, starts its cursor at the normalized estMax
 * and checks the range. fillEstimates then appends one moving-average row per period until the
 * cursor passes the end, and the final max is written back to the request as "est_max".
 */
package app.query;

import com.lhw.qo.util.MyHashMap;
import com.lhw.qo.util.QueryConfig;
import com.lhw.qo.web.QueryFactory;
import com.lhw.qo.web.QueryRequestI;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class EstimateService extends AbstractEstimate implements Estimator {
     static Logger logger = Logger.getLogger(EstimateService.class.getName());

    DatePeriod period = null;

    public EstimateService(QueryConfig config, QueryRequestI request, Connection con) throws Exception {
        super.init(config, request, con);

    }

    public HashMap estimate(HashMap rlt) throws Exception {

        ArrayList al = (ArrayList) rlt.get("0"); //original list

        period = new QueryFactory().getDatePeriod(config, request, connection);

        // The normalized max becomes the cursor, so the first estimate falls on the period after
        // it.
        String end = period.normalizeMax(estMax);

        period.setRange(estStart,estEnd,end);

        logger.debug(new StringBuffer("here est_start=")
                     .append(estStart)
                     .append(" est_end=")
                     .append(estEnd)
                     .append(" est_max=")
                     .append(end)
                     .toString());

if(al.size()==0){
   logger.debug("Input parameter cause no base data result! No estimate!");
   throw new Exception("Input parameter cause no base data result! No estimate!");
}

        // Plain string comparison, which orders the periods correctly only because their formats
        // have a fixed width.
        if(period.getCurrent().compareTo(period.getEnd())<0
           && period.getStart().compareTo(period.getEnd())<0
           && period.getStart().compareTo(period.getMax())<=0 ){

            fillEstimates(al, 0);

            logger.debug(new StringBuffer("here est_max=")
                         .append(period.getMax()).toString());
            request.setParameter("est_max",period.getMax());
            return rlt;

        }else{
            logger.debug("Input parameter cause date error. No estimate!");
            throw new Exception("Input parameter cause date error. No estimate!");
        }

    }

    public ArrayList fillEstimates(ArrayList al, int start) throws Exception {
        int j;

        String next = period.next();
        logger.debug(new StringBuffer("here est_end=")
                     .append(estEnd)
                     .append(" est_next=")
                     .append(next)
                     .append(" n=")
                     .append(start)
                     .toString());
         // Recursion stops once the cursor passes the end, so its depth equals the number of
         // estimated periods.
         if (next.compareTo(period.getEnd()) > 0) {
            return al;
        }

        MyHashMap record = new MyHashMap();
        record.put("fxjd_", next);

        config.beginGetField();
        while ((config.fetchOneField()) != null) {
            double sum = 0;
            for (j = start; j < al.size(); j++) { // sum this field over the rows from start on
                String v = ((MyHashMap) al.get(j)).get(config.getFieldCode());
                if (v.equals("&nbsp;"))
                    v = "0";
                // A percent text such as '12.5%' counts as 0.125, and '&nbsp;' as 0.
                if (v.indexOf("%") != -1) {
                    v = v.substring(0, v.indexOf("%"));
                    v = String.valueOf((Double.valueOf(v).doubleValue()) / 100);
                }

                sum += Double.valueOf(v);

            }

            // Each call appends one row and raises start by one, so al.size() - start stays the
            // original row count: with values 1, 2, 3 the first estimate is 2 and the next
            // averages 2, 3 and 2 to about 2.33.
            double avg = sum / (al.size() - start);

            record.put(config.getFieldCode(), String.valueOf(avg));

        }

        al.add(record);

        start++;

        return fillEstimates(al, start);
    }

}
