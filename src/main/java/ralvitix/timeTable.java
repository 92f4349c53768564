package ralvitix;

/**
 * The lighting tables that SaveTableFile writes, [month][day][4]: index 0 and 1 the off-time hour
 * and minute, 2 and 3 the on-time hour and minute. Both are computed with set_rise for the
 * program's default place 경산 (35°49'N 128°43'E) and the year 2015 that SaveTableFile sizes its
 * months with: 전자식보안등 on at dusk - 17 minutes and off at dawn + 6, 가로등 at dusk and dawn.
 */
public class timeTable {

    /**
     * Indexed [month 0-11][day 0-30]; days past a month's end, such as February 29 to 31 in 2015,
     * are never filled and stay null.
     */
    public String[][][] t_tbelec = new String[12][31][4];
    public String[][][] t_tbGaro = new String[12][31][4];

    public timeTable() {
        ilweolSunTable sun = new ilweolSunTable();
        double lat = 35 + 49 / 60.0;
        double lon = 128 + 43 / 60.0;
        for (int j = 0; j < 12; j++) {
            for (int i = 0; i < sun.dayOfmonth(2015, j + 1); i++) {
                int dawn = sun.set_rise(lat, lon, 2015, j + 1, i + 1, 0);
                int dusk = sun.set_rise(lat, lon, 2015, j + 1, i + 1, 1);
                fill(t_tbelec[j][i], dawn + 6, dusk - 17);
                fill(t_tbGaro[j][i], dawn, dusk);
            }
        }
    }

    /**
     * off and on are minutes after midnight: 1085 gives "18" and "05". Only the minute is padded
     * to two digits.
     */
    private static void fill(String[] day, int off, int on) {
        day[0] = String.valueOf(off / 60);
        day[1] = String.format("%02d", off % 60);
        day[2] = String.valueOf(on / 60);
        day[3] = String.format("%02d", on % 60);
    }
}
