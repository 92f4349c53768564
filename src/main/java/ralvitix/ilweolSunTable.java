/*
 * Builds a JavaFX window where the user types a place name and a latitude and longitude in
 * degree.minute form, shows that point on a Google map, and exports yearly lamp on/off time sheets
 * as .xls files through Apache POI. The map is created only once its component reports that it is
 * ready. Clicking the map moves the marker and rewrites the latitude and longitude fields, and the
 * first export button reads those fields again when it is clicked. That button computes sunset and
 * sunrise for every day of the current year with set_rise. The second button copies ready-made
 * times from a timeTable for the type chosen in the combo box. Both exports reload the bundled
 * template workbook and fill the same grid of cells.
 */
package ralvitix;

import com.lynden.gmapsfx.GoogleMapView;
import com.lynden.gmapsfx.MapComponentInitializedListener;
import com.lynden.gmapsfx.javascript.event.UIEventHandler;
import com.lynden.gmapsfx.javascript.event.UIEventType;
import com.lynden.gmapsfx.javascript.object.GoogleMap;
import com.lynden.gmapsfx.javascript.object.LatLong;
import com.lynden.gmapsfx.javascript.object.MapOptions;
import com.lynden.gmapsfx.javascript.object.MapTypeIdEnum;
import com.lynden.gmapsfx.javascript.object.Marker;
import com.lynden.gmapsfx.javascript.object.MarkerOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import netscape.javascript.JSObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Serves as both the application entry point and the map listener, so mapInitialized runs on this
 * instance after start registers it.
 */
public class ilweolSunTable extends Application implements MapComponentInitializedListener {

    /**
     * Position in decimal degrees, overwritten from the text fields each time the map initializes
     * or the first export runs.
     */
    private double lat;
    private double lon;
    /**
     * Workbook being filled; it is replaced by a fresh copy of the template at the start of every
     * export.
     */
    private HSSFWorkbook workBook;
    private TextField tvName;
    private TextField tvLati;
    private TextField tvLongi;
    private ComboBox cbTable;
    private timeTable timeTb;
    private Pane window;

    GoogleMapView mapView;
    private GoogleMap map;
    /**
     * Reused by the click handler, which moves its position and builds a new Marker from it on
     * each click.
     */
    private MarkerOptions markerOptions;
    /**
     * The marker currently on the map; the click handler removes it before adding the next one.
     */
    private Marker marker;

    @Override
    public void start(Stage primaryStage) throws IOException {

        mapView = new GoogleMapView();
        VBox vbox = new VBox();
        HBox hboxName = new HBox();
        hboxName.setSpacing(10);
        Label lbName = new Label();
        lbName.setText("지역:");
        Pane window = new Pane();        
        
        HBox hboxLati = new HBox();
        hboxLati.setSpacing(10);  
        Label lbLati = new Label();
        lbLati.setText("위도:");        
        HBox hboxLongi = new HBox();
        hboxLongi.setSpacing(10);
        Label lbLongi = new Label();
        lbLongi.setText("경도:");
        vbox.setSpacing(10);
        tvName = new TextField();
        tvLati = new TextField();
        tvLongi = new TextField();
        // Default place; the coordinates are in degree.minute form, so 35.49 means 35 degrees 49
        // minutes, and mapInitialized parses them to center the map.
        tvName.setText("경산");
        tvLati.setText("35.49");
        tvLongi.setText("128.43");
               
        Button btn = new Button();
        btn.setText("엑셀로변환");
        btn.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
               FileChooser fileChooser = new FileChooser();
               
               //Set extension filter
               FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
               fileChooser.getExtensionFilters().add(extFilter);
               
               //Show save file dialog
               File file = fileChooser.showSaveDialog(primaryStage);
               // A cancelled dialog returns null, so nothing is written.
               if(file != null){
                   try {
                       SaveFile(file);
                   } catch (IOException ex) {
                       Logger.getLogger(ilweolSunTable.class.getName()).log(Level.SEVERE, null, ex);
                   }
               }
            }
        });
        
        hboxName.getChildren().add(lbName);
        hboxName.getChildren().add(tvName);
        vbox.getChildren().add(hboxName);
        
        hboxLati.getChildren().add(lbLati);
        hboxLati.getChildren().add(tvLati);
        vbox.getChildren().add(hboxLati);
        
        hboxLongi.getChildren().add(lbLongi);
        hboxLongi.getChildren().add(tvLongi);   
        vbox.getChildren().add(hboxLongi);
        
        HBox cbBox = new HBox();
        // The selected string is matched literally in SaveTableFile to pick the table, so these
        // labels and the comparisons there must stay identical.
        ObservableList<String> options = FXCollections.observableArrayList("전자식보안등","가로등");
        cbTable = new ComboBox(options);
        cbTable.setValue("전자식보안등");
        
        Button btnEx = new Button();
        btnEx.setText("엑셀로변환");
        btnEx.setOnAction(new EventHandler<ActionEvent>() {
            @Override public void handle(ActionEvent event) {
               FileChooser fileChooser = new FileChooser();
               
               //Set extension filter
               FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("excel files (*.xls)", "*.xls");
               fileChooser.getExtensionFilters().add(extFilter);
               
               //Show save file dialog
               File file = fileChooser.showSaveDialog(primaryStage);
               if(file != null){
                   try {
                       SaveTableFile(file);
                   } catch (IOException ex) {
                       Logger.getLogger(ilweolSunTable.class.getName()).log(Level.SEVERE, null, ex);
                   }
               }
            }
        });
        
        vbox.getChildren().add(btn);
        cbBox.getChildren().add(cbTable);
        cbBox.getChildren().add(btnEx);
        vbox.getChildren().add(cbBox);
        
        window.getChildren().add(mapView);
        vbox.getChildren().add(window);
        
        StackPane root = new StackPane();
        root.getChildren().add(vbox);
        
        timeTb = new timeTable();
        String fileName = ".sunriseTable.xls";
       
        try{
            // The template ships beside the class, in src/main/resources/ralvitix.
            InputStream inputStream = getClass().getResourceAsStream(fileName);
            // Loads the template once at startup; an IOException other than FileNotFoundException
            // propagates out of start.
            POIFSFileSystem fileSystem = new POIFSFileSystem(inputStream);
            workBook = new HSSFWorkbook(fileSystem);

        } catch (FileNotFoundException ex) {
            Logger.getLogger(ilweolSunTable.class.getName()).log(Level.SEVERE, null, ex);
        }
       
        // Registered after the text fields hold their defaults, because mapInitialized parses them
        // as soon as the map is ready.
        mapView.addMapInializedListener(this);
        Scene scene = new Scene(root, 600, 700);
        
        primaryStage.setTitle("점소등시간(가나다산업)");
        primaryStage.setScene(scene);
        primaryStage.show();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        launch(args);
    }
    
    /**
     * Days in the given month. February follows the Gregorian rule, so 2000 and 2024 give 29 and
     * 1900 gives 28. Any month number not listed, including values outside 1 to 12, gives 30.
     */
    public int dayOfmonth(int iYear, int iMonth) {

        switch (iMonth) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return (iYear % 4 == 0 && iYear%100 != 0) || (iYear%400 == 0) ? 29 : 28;
            default:
                return 30;
       }

    }
    
    /**
     * Returns the clock time of sunrise (mode 0) or sunset (any other mode) in minutes after
     * midnight, for a latitude and longitude in decimal degrees with east positive. It finds the
     * day of year and an approximate time, then the sun's mean anomaly, true longitude, right
     * ascension and declination, and then the local hour angle. It finally shifts universal time
     * by a fixed nine hours.
     */
    public int set_rise(double lati, double longi, int year, int month, int day, int mode){   
        double t,M,L,RA,cosH,cosDec,sinDec;
        double Lquadrant, RAquadrant;
        double N1, N2, N3;
        
        double lngHour,tmp1;

        // N1 - N2*N3 + day - 30 is the day of the year. For 1 March 2023: N1 = 91, N2 = 1, N3 = 2,
        // giving 91 - 2 + 1 - 30 = 60. In 2024, N3 = 1, which gives 61.
        N1 = Math.floor(275 * month / 9.0);
        N2 = Math.floor((month + 9.0) / 12.0);
        N3 = (1.0 + Math.floor((year - (4.0*Math.floor(year/4.0)) + 2.0) / 3.0));
        tmp1 = N1 - (N2 * N3) + day - 30.0;

        // Longitude in hours at 15 degrees per hour; 128.72 degrees gives about 8.58.
        lngHour = longi/15.0;

        // Approximate event time in days: the day number plus 6 h (rise) or 18 h (set), corrected
        // by the longitude hours.
        if(mode == 0){
            t = tmp1 + (6.0 - lngHour) / 24.0;// sunrise
        }else {

            t = tmp1 + (18.0 - lngHour) / 24.0; //sunset
        }
        // Sun's mean anomaly in degrees. The true longitude L follows from it and is brought into
        // range by a single 360-degree wrap.
        M = (0.9856 * t) - 3.289;
        
        L = M + (1.916 * Math.sin((Math.PI * M) / 180.0)) + 282.634;
        L += 0.020 * Math.sin((2 * Math.PI * M) / 180.0);

        if(L > 360){
            L -= 360;
        }
        else if(L < 0){
            L += 360;
        }

        
        // Right ascension from L. Because atan returns only -90 to 90 degrees, the following lines
        // move RA into the same 90-degree quadrant as L. For L = 200, atan gives about 18.5,
        // RAquadrant is 0 and Lquadrant is 180, so RA becomes 198.5 before conversion to hours.
        RA = Math.tan((Math.PI * L) / 180.0);// 탄젠트값
        RA = Math.atan(0.91764 * RA);

        RA = 180*RA/Math.PI;        
        Lquadrant = Math.floor(L/90)*90;
        RAquadrant = Math.floor(RA/90) * 90;
        RA += (Lquadrant - RAquadrant);
        RA /= 15.0;

        // Declination is used only through its sine and cosine; cosDec is cos(asin(sinDec)).
        sinDec = 0.39782 * Math.sin((Math.PI * L) / 180.0);
        cosDec = Math.asin(sinDec);//역사인
        cosDec = Math.cos(cosDec);
        
        
        // Cosine of the local hour angle, (z - sinDec*sinLat)/(cosDec*cosLat), with -0.10452846 as
        // the constant z; M is reused here to hold the divisor.
        cosH = Math.sin((Math.PI * lati)/180.0);
        cosH = sinDec * cosH;
        
        cosH = ((-0.10452846 - cosH));

        M = cosDec * Math.cos((Math.PI * lati) / 180.0);
        cosH /= M;

        // Sunrise takes the morning-side hour angle (360 minus acos), while sunset takes acos
        // directly; dividing by 15 turns degrees into hours.
        if(mode == 0){
            M = 360.0 - ((180 * Math.acos(cosH))/Math.PI);
        }else {
            M = (180 * Math.acos(cosH))/Math.PI;
        }
        M /= 15;

        // Local mean time of the event in hours, from the hour angle, RA and the approximate time
        // t.
        t = M + RA - 0.06571 * t - 6.622;

        // Subtracting the longitude hours gives universal time, and the fixed +9 shifts it to a
        // zone nine hours ahead; one wrap keeps the result near 0 to 24.
        M = t - lngHour + 9.000;
        if(M>24){
            M-=24;
        }
        else if(M<0){
            M+=24;
        }
        // Whole hours and truncated minutes are packed into minutes since midnight; for example,
        // 18.75 h gives 18*60 + 45 = 1125.
        tmp1 = Math.floor(M);
        double tmp2 = Math.floor((M-tmp1) * 60);
        return (int)(tmp1 * 60 + tmp2);
    }
    
    /**
     * Writes the current year's on/off table for the typed location into a fresh copy of the
     * template. Each month gets two columns, starting at column 1, and each day gets one row,
     * starting at row 5.
     */
    private void SaveFile(File file) throws IOException {
       try (FileOutputStream fileOut = new FileOutputStream(file)) {
           short k=0;
           
           // Each export starts from the template as it ships.
           workBook = new HSSFWorkbook(getClass().getResourceAsStream(".sunriseTable.xls"));
           workBook.setSheetName(0, "TIME TABLE");
           HSSFSheet sheet = workBook.getSheetAt(0);
           
           // parseDouble throws NumberFormatException on non-numeric text.
           lat = Double.parseDouble(tvLati.getText());
           lon = Double.parseDouble(tvLongi.getText());
           // 도.분 형식을 십진 도 단위로 변환
           lat = (int)lat + (lat%(int)lat * 100.0/ 60.0);
           lon = (int)lon + (lon%(int)lon * 100.0/ 60.0);
           // Row 1, column 1 receives the location caption. The template must already hold this
           // cell, plus rows 5 onward with a cell in every column used, because getRow and getCell
           // return null for rows or cells it lacks.
           HSSFRow rows = sheet.getRow(1);
           HSSFCell cellAs = rows.getCell((short) 1);
           cellAs.setEncoding(HSSFCell.ENCODING_UTF_16);
           String str = String.format("[%s(위도:%sN 경도:%sE)]",tvName.getText(), tvLati.getText(), tvLongi.getText());
           cellAs.setCellValue(str);
           
           Date dat = new Date();
           // Date.getYear counts from 1900, so the table covers the current calendar year and
           // February's length follows that year.
           int year = 1900 + dat.getYear();
           k = 1;
           for(int j =0; j<12; j++ ){
                int end = dayOfmonth(year, j+1);
            
                for (int i = 0; i < end; i++) {
                    // The on time is sunset minus 17 minutes; a sunset at 1110 minutes gives 1093,
                    // which is formatted as 18:13.
                    short value = (short)(set_rise(lat, lon,year, j+1, i+1, 1) - 17); //점등시간
                    HSSFRow row = sheet.getRow(5+i);
                    HSSFCell cellA0 = row.getCell(k);
                    String col = String.format("%d:%02d", value/60, value % 60);
                    cellA0.setCellValue(col);
                    
                    // The off time is sunrise plus 6 minutes, written in the column right after
                    // the on time.
                    value = (short)(set_rise(lat, lon,year, j+1, i+1, 0) + 6); //소등시간
                    HSSFCell cellA1 = row.getCell((short) (k+1));
                    col = String.format("%d:%02d", value/60, value % 60);
                    cellA1.setCellValue(col);
               }
                // Each month uses two columns, so January fills columns 1 and 2, February fills 3
                // and 4, and December fills 23 and 24.
                k+=2;
           }
            
           workBook.write(fileOut);
           fileOut.flush();
           fileOut.close();
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }

    }
    
    /**
     * Exports a fixed table chosen in the combo box, in the same grid as SaveFile, and writes the
     * table name into rows 0 and 1.
     */
    private void SaveTableFile(File file) throws IOException {
       try (FileOutputStream fileOut = new FileOutputStream(file)) {
           short k=0;
           
           workBook = new HSSFWorkbook(getClass().getResourceAsStream(".sunriseTable.xls"));
           workBook.setSheetName(0, "TIME TABLE");
           HSSFSheet sheet = workBook.getSheetAt(0);
           HSSFRow rows = sheet.getRow(0);
           HSSFCell cellAs = rows.getCell((short) 1);
           cellAs.setEncoding(HSSFCell.ENCODING_UTF_16);
           String str = String.format("%s 점소등테이블", cbTable.getValue());
           cellAs.setCellValue(str);
           
           rows = sheet.getRow(1);
           cellAs = rows.getCell((short) 1);
           cellAs.setEncoding(HSSFCell.ENCODING_UTF_16);
           str = String.format("[%s 테이블]",cbTable.getValue());
           cellAs.setCellValue(str);
           
           k = 1;
           for(int j =0; j<12; j++ ){
                // The day count uses a fixed non-leap year, so February always fills 28 rows.
                int end = dayOfmonth(2015, j+1);
            
                for (int i = 0; i < end; i++) {
                    HSSFRow row = sheet.getRow(5+i);
                    HSSFCell cellA0 = row.getCell(k);
                    String col = null;

                    // Indexes the chosen table by [month][day]. The on-time column takes elements
                    // 2 and 3 joined with a colon, and the off-time column below takes elements 0
                    // and 1.
                    if(cbTable.getValue().equals("전자식보안등")){
                        col = timeTb.t_tbelec[j][i][2] + ":" + timeTb.t_tbelec[j][i][3];
                    }
                    else if(cbTable.getValue().equals("가로등")){        
                        col = timeTb.t_tbGaro[j][i][2] + ":" + timeTb.t_tbGaro[j][i][3];
                    }else if(cbTable.getValue().equals("도로공사용")){        
                        col = timeTb.t_tbGaro[j][i][0] + ":" + timeTb.t_tbGaro[j][i][1];
                    }
                    
                    cellA0.setCellValue(col);
                    
                    HSSFCell cellA1 = row.getCell((short) (k+1));
                    if(cbTable.getValue().equals("전자식보안등")){
                        col = timeTb.t_tbelec[j][i][0] + ":" + timeTb.t_tbelec[j][i][1];
                    }
                    else if(cbTable.getValue().equals("가로등")){        
                        col = timeTb.t_tbGaro[j][i][0] + ":" + timeTb.t_tbGaro[j][i][1];
                    }else if(cbTable.getValue().equals("도로공사용")){        
                        col = timeTb.t_tbGaro[j][i][0] + ":" + timeTb.t_tbGaro[j][i][1];
                    }
                    cellA1.setCellValue(col);
               }
                k+=2;
           }
            
           workBook.write(fileOut);
           fileOut.flush();
           fileOut.close();
       } catch (FileNotFoundException e) {
           e.printStackTrace();
       } catch (IOException e) {
           e.printStackTrace();
       }

    }
    
    
    /**
     * Runs once the map component is ready. It centers a road map on the typed coordinates at zoom
     * 14, with zoom as the only control enabled, and places a marker there.
     */
    @Override
     public void mapInitialized() {
         //Set the initial properties of the map.
         MapOptions mapOptions = new MapOptions();
         // Uses the same degree.minute conversion as SaveFile; the decimal values are also stored
         // in lat and lon.
         lat = Double.parseDouble(tvLati.getText());
         lon = Double.parseDouble(tvLongi.getText());
         // 도.분 형식을 십진 도 단위로 변환
         lat = (int)lat + (lat%(int)lat * 100.0/ 60.0);
         lon = (int)lon + (lon%(int)lon * 100.0/ 60.0);

         mapOptions.center(new LatLong(lat, lon))
                 .mapType(MapTypeIdEnum.ROADMAP)
                 .overviewMapControl(false)
                 .panControl(false)
                 .rotateControl(false)
                 .scaleControl(false)
                 .streetViewControl(false)
                 .zoomControl(true)
                 .zoom(14);

         map = mapView.createMap(mapOptions);
        
        
         // Limits the map view to 500 by 500 inside the 600 by 700 scene.
         mapView.setMaxHeight(500);
         mapView.setMaxWidth(500);
         markerOptions = new MarkerOptions();
         markerOptions.position(new LatLong(lat, lon))
                 .visible(Boolean.TRUE)
                 .title("My Marker");

         marker = new Marker(markerOptions);

         map.addMarker(marker);
         // Each click moves the marker to the clicked point and writes that point back into the
         // text fields, so the next sunrise export uses it.
         map.addUIEventHandler(UIEventType.click, new UIEventHandler() {
                 @Override
                 public void handle(JSObject obj) {
                     if (marker != null) {
                         map.removeMarker(marker);
                     }
                     // latLng is read from the JavaScript event object; the marker keeps the exact
                     // decimal position.
                     double la = new LatLong((JSObject)obj.getMember("latLng")).getLatitude();
                     double lo = new LatLong((JSObject)obj.getMember("latLng")).getLongitude();
                     markerOptions.position(new LatLong(la, lo));
                     // 십진 도 단위를 도.분 형식으로 변환
                     la = (int)la + (int)((la%(int)la) * 0.6 * 100) * 0.01;
                     lo = (int)lo + (int)((lo%(int)lo) * 0.6 * 100) * 0.01;
                     tvLati.setText(la+"");
                     tvLongi.setText(lo+"");
                     // A new Marker is built from the shared options because the old one was
                     // removed at the top of the handler.
                     marker = new Marker(markerOptions);
                     map.addMarker(marker);
                 }
            });
    }
         
}
