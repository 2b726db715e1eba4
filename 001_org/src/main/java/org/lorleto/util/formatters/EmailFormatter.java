package org.lorleto.util.formatters;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;

/**
 * EmailFormatter class formats the email so it can fit to the box. Parts of the address and/or the domain are cut
 * and marked with an ellipsis when the email is longer than the allowed number of characters.
 */
public class EmailFormatter {

    private static String         MODULE = EmailFormatter.class.getName();

    private static Log      _log   = Log.getLog(MODULE);

    /**
     * Formats the email so it can fit to maxChars which is maximum characters allowed to display for the email. The adress
     * before '@' is displayed with at least "minAddrCharToDisplay" characters when that many fit; a larger minimum is cut
     * down to maxChars - 3.
     * 
     * @param email
     *            String the email address to be formatted
     * @param maxChars
     *            int the max charaters allowed to display this word.
     * @param minAddrCharToDisplay
     *            number of charaters to display of address
     * @return String with formatted email based on input parameters
     */
    public String format(String email, int maxChars, int minAddrCharToDisplay) {

        StringBuilder returnEmail = new StringBuilder(maxChars);
        String addr=null;
        String domain=null;
        // endLength - 1 is the ellipsis plus '@' joining a cut address to the whole domain. With
        // maxChars 20 and an 11-char domain, 7 address chars remain: 7 + 1 + 1 + 11 = 20.
        int endLength = 3; // ..+domain
        String endingChar ="\u2026";
        boolean isMinChanged = false;

        // if data is not good then just return
        if ((email == null) || (maxChars <= 3) || (minAddrCharToDisplay < 1) || (!isValidEmail(email))
                || (email.length() <= maxChars)) {
            // nothing to do
            return email;
        }

        // Split the string on @
        String[] parts = email.split("@");
        // isValidEmail requires an '@' after the first character, so both parts exist here.
        addr =parts[0];
        domain =parts[1];
        
        // get the free characters to display for address name after domain name
        int numForAddr = maxChars - (domain.length() + endLength - 1);

        // A minimum that covers the whole address shows the address uncut, when it fits, and
        // truncates the domain instead.
        if (minAddrCharToDisplay >= addr.length() && addr.length() <= maxChars - endLength + 1) {
            minAddrCharToDisplay = addr.length();
            isMinChanged = true;
        } else if (minAddrCharToDisplay > maxChars - endLength) {
            minAddrCharToDisplay = maxChars - endLength;
        }
        
        if(isMinChanged){
            // The whole address, '@', the cut domain and one ellipsis add up to exactly maxChars.
            int domainSize = maxChars - (minAddrCharToDisplay + endLength - 1);
            returnEmail.append(addr);
            returnEmail.append("@");
            returnEmail.append(domain.substring(0, domainSize));
            returnEmail.append(endingChar);
        }else if (numForAddr >= minAddrCharToDisplay) {
            // Now get the reduced part of the ADDr
            returnEmail.append(addr.substring(0, numForAddr));
            returnEmail.append(endingChar);
            returnEmail.append("@");
            // Add the domain
            returnEmail.append(domain);            
        }else{
            // Three extra chars: two ellipses and '@'. With maxChars 20 and a minimum of 5, 12
            // domain chars remain: 5 + 1 + 1 + 12 + 1 = 20.
            int domainSize = maxChars - (minAddrCharToDisplay +endLength);
            returnEmail.append(addr.substring(0, minAddrCharToDisplay));
            returnEmail.append(endingChar);
            returnEmail.append("@");
            returnEmail.append(domain.substring(0,domainSize));
            returnEmail.append(endingChar);
        }
        return returnEmail.toString();

    }
    
    
    /**
     * verifies the email
     * 
     * @param email
     * @return true if email is in a valid format
     */
    private static boolean isValidEmail(String email) {
        // The '@' must follow at least one character; strict parsing then rejects malformed
        // addresses.
        if ((Utils.isEmptyString(email)) || (!(email.indexOf("@", 0) > 0))) {
            return false;
        }
        try {
            InternetAddress ia = new InternetAddress(email, true);
            ia.validate();
        } catch (AddressException e) {
            // A failure is only logged, so format returns the input unchanged.
            _log.warn(MODULE + " isValidEmail failed : " + email);
            return false;
        }
        return true;
    }

}
