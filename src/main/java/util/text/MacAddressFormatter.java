/*
 * Turns the first 12 characters into six colon-separated pairs, e.g. "A1B2C3D4E5F6" becomes
 * "A1:B2:C3:D4:E5:F6". Characters after the 12th are dropped.
 */
package util.text;

import android.text.TextUtils;

public class MacAddressFormatter{

    public static String formatMacAddress(String macAddress){
        // Null, empty or shorter-than-12 input skips formatting and returns "".
        if(macAddress==null||TextUtils.isEmpty(macAddress)||macAddress.length()<12){

        }else{
            String [] newAddress=new String[6];
            for(int i=0;i<=5;i++){
                // Pair i covers characters 2i and 2i+1, e.g. i=5 reads 10 to 11.
                int start=i*2;
                String temp =macAddress.substring(start,start+2);
                newAddress[i]=temp;
            }
            StringBuilder sb = new StringBuilder(newAddress[0]);
            for(int i=1;i<6;i++){
                sb.append(":");
                sb.append(newAddress[i]);
            }
            return sb.toString();
        }
        return "";
    }
}
