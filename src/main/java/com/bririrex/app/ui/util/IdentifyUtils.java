/*
 * Validates 18-character ID numbers and bank card numbers. checkIDCard fills the shared weight
 * array Wi through setWiBuffer, checks the length and the embedded birth date, and then compares
 * the weighted-sum check character against the last character. isBankNo runs a Luhn digit sum over
 * the card number read from right to left. Both return false, rather than throw, for non-digit
 * characters where digits are expected.
 */
package com.bririrex.app.ui.util;

import com.bririrex.app.sdk.GlobalConfig;
import com.bririrex.app.sdk.utils.VLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class IdentifyUtils {
	// 加权因子
    private static byte[] Wi = new byte[17];
    private static final byte fMod = 11;          //取模数
    private static final byte fPart = 6;          //取前x位
    private static final byte newIDLen = 18;        //新身份证号码长度
    private static final String yearFlag = "19";    //年份标志
    private static final String CheckCode = "10X98765432";    //校验码
    private static final String tag = "IdentifyUtils";


    private static void setWiBuffer() {
        int n2;
        for (int n1 = 0; n1 < Wi.length; n1++) {
            // Weight n1 is 2^(17 − n1) mod 11; the last position, n1 = 16, gets 2^1 = 2.
            n2 = (int) Math.pow(2, Wi.length - n1);
            Wi[n1] = (byte) (n2 % 11);
        }

    }

    private static String getCheckFlag(String nID)     //得到验证位
    {

        int n = 0;
        for (int n0 = 0; n0 < 17; n0++) {
            // A non-digit among the first 17 characters throws NumberFormatException, which
            // checkIDCard turns into false.
            int nNum = Integer.parseInt(nID.substring(n0, n0 + 1));
            n += nNum * Wi[n0];
        }

        byte byTmp = (byte) (n % fMod);
        // The sum mod 11 indexes CheckCode: a remainder of 0 maps to '1' and 2 maps to 'X'. Only
        // an uppercase X can match.
        return CheckCode.substring(byTmp, byTmp + 1);
    }

    private static boolean checkLength(String nID) {

        if (nID.length() == newIDLen) {
            return true;
        } else {
            return false;
        }
    }

    private static String getIDDate(String nID, boolean bNew) {

        String nIDDate;
        if (bNew) {
            // For an 18-character number the birth date is characters 6 to 13 in yyyyMMdd form;
            // the other branch prefixes "19" to a six-digit date.
            nIDDate = nID.substring(6, 14);
        } else {
            nIDDate = yearFlag + nID.substring(6, 12);
        }

        return nIDDate;

    }

    private static boolean checkDate(String nDate) {
        String year = nDate.substring(0, 4);
        String month = nDate.substring(4, 6);
        String day = nDate.substring(6, 8);
        String std = year + "-" + month + "-" + day;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", GlobalConfig.curLocale);
        // Non-lenient parsing rejects dates that do not exist, such as month 13 or February 30,
        // where lenient parsing would roll them over.
        sdf.setLenient(false);
        try {
            if (sdf.parse(std) != null) {
                return true;
            } else {

                return false;
            }
        } catch (ParseException e) {
            return false;
        }
    }

    //  验证身份证号码是否合法,合法为true,否则为false
    public static boolean checkIDCard(String nID) {
        setWiBuffer();

        boolean bNew = false;

        if (nID.length() == newIDLen) {
            bNew = true;
        } else {
            bNew = false;
        }

        // Only 18-character numbers get past this check, so bNew is always true afterward.
        if (!checkLength(nID)) {
            return false;
        }

        if (!checkDate(getIDDate(nID, bNew))) {
            return false;
        }

        if (bNew) {
            String strValidate;
            try {
                strValidate = getCheckFlag(nID);
            } catch (NumberFormatException e) {
                return false;
            }
            String lastStr = nID.substring(nID.length() - 1, nID.length());

            if (strValidate.equals(lastStr)) {
                return true;
            }
            return false;
        }
        return true;

    }
    
    
    /**
     * 判断银行卡号是否正确
     * @param bankno
     * @return
     */
    public static boolean isBankNo(String bankno){
    	int bankNoLength=bankno.length();
    	if (bankNoLength<16) {
			return false;
		}
        // Reversing puts the rightmost digit, the check digit, at index 0, which is added as is.
        StringBuffer bank_no_reverse = new StringBuffer(bankno).reverse();
        int total=0;
        for (int i = 0; i < bank_no_reverse.length(); i++) {
        	int currentNum = 0;
        	try {
				currentNum = Integer.parseInt(bank_no_reverse.substring(i, i + 1));
			} catch (Exception e) {
				VLog.e(tag, e.getMessage());
				return false;
			}
        	
        	if (i%2==0) { // 偶数位 数字自相加 最终相加
        		total+=currentNum;
        	}else { // 奇数位乘以2
        		// Every second digit from the right is doubled, and results of 10 or more lose 9:
        		// a 7 becomes 14 and then 5.
        		int item=currentNum*2;
        		if (item>=10) { // 大于等于10的减9 最终相加
					item=item-9;
				}
        		total+=item;
        	}
		}
        // The number passes when the total is a multiple of 10; for example, a total of 70 passes
        // and 71 fails.
        return total%10==0;
    }


}
