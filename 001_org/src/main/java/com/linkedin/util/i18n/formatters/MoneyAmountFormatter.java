package com.linkedin.util.i18n.formatters;

import com.linkedin.util.money.MoneyAmount;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Map;

import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.formatters.Formatter;
import org.lorleto.util.formatters.KeywordFormatter;

/** - All MoneyAmountFormatter objects are synchronized because the underlying NumberFormatter is
      not thread safe and the formatter's format method is stateful requiring the focus to be only
      on a single thread.
*/
public class MoneyAmountFormatter implements Formatter 
{
    private final NumberFormat _formatter;
    private final NumberFormat _formatterNoDecimals;
    private final KeywordFormatter _moneyFormatter;
    private final KeywordFormatter _symbolFormatter;
    private final KeywordFormatter _vcFormatter;

    private static final int DEFAULT_MIN_FRACTION_DIGITS = 2;
    private static final int DEFAULT_MAX_FRACTION_DIGITS = 2;

    public MoneyAmountFormatter(Locale locale, 
                                KeywordFormatter moneyFormat, 
                                KeywordFormatter symbolFormat, 
                                KeywordFormatter virtualMoneyFormat)
    {
        this(locale, null, moneyFormat, symbolFormat, virtualMoneyFormat);        
    }

    public MoneyAmountFormatter(Locale locale,
                                Integer maxFractionDigits,
                                KeywordFormatter moneyFormat, 
                                KeywordFormatter symbolFormat, 
                                KeywordFormatter virtualMoneyFormat)
    {
        _formatter = NumberFormat.getNumberInstance(locale);
    
        // An explicit maximum leaves the minimum at the NumberFormat default, so 1234.5 with max 2
        // prints '1,234.5' in en_US. Without it both bounds are 2, giving '1,234.50'.
        if (maxFractionDigits != null)
        {
            _formatter.setMaximumFractionDigits(maxFractionDigits);
        } 
        else 
        {
            _formatter.setMinimumFractionDigits(DEFAULT_MIN_FRACTION_DIGITS);
            _formatter.setMaximumFractionDigits(DEFAULT_MAX_FRACTION_DIGITS);
        }

        // A separate instance with no fraction digits, used for currencies in
        // NO_DECIMAL_CURRENCIES.
        _formatterNoDecimals = NumberFormat.getNumberInstance(locale);
        _formatterNoDecimals.setMaximumFractionDigits(0);

        _moneyFormatter = moneyFormat;
        _symbolFormatter = symbolFormat;
        _vcFormatter = virtualMoneyFormat;
    }

    /**
     * This method is synchronized and thread-safe.  
     */
    public synchronized String format(MoneyAmount moneyAmount)
    {
        // The lock matters because both NumberFormat instances are shared and not thread-safe. The
        // other format overloads take it by delegating here.
        String currencyCode = moneyAmount.getCurrencyCode();
        String amountStr;

        if (!moneyAmount.isVirtual()) 
        {
            double amount = moneyAmount.getAmount();
            // Zero counts as positive and is never wrapped in parentheses.
            boolean isPositive = (amount >= 0.);
            
            /*
             * Currencies without decimal places are displayed without fraction digits
             */
            if (MoneyAmount.NO_DECIMAL_CURRENCIES.contains(currencyCode)) 
            {
                amountStr = _formatterNoDecimals.format(Math.abs(amount));
            } 
            else 
            {
                // Amounts are always displayed as positive numbers with denominating and decimal
                // punctuation defined by the current locale.  Negation is performed by the 
                // formatting rules below for the given currency.
                amountStr = _formatter.format(Math.abs(amount));
            }

            // default fallback will be currency code amount, which should never happen
        	String defaultStr = currencyCode + " " + amountStr;

        	// Support formatting of amount according to per-currency rules
        	String formattedAmountPositiveStr;
            // With suffix keys present, the per-currency pattern is applied with the amount as its
            // argument and text like 'USD 12.50' as the fallback. Otherwise the symbol is simply
            // prefixed.
            if (_moneyFormatter.getSuffixKeys() != null 
             && _moneyFormatter.getSuffixKeys().length != 0) 
            {
            	formattedAmountPositiveStr = _moneyFormatter.format(currencyCode, defaultStr, new Object[] {amountStr});
            } 
            else 
            {
            	formattedAmountPositiveStr = _symbolFormatter.format(currencyCode) + amountStr;
            }
            
            // A negative amount is shown as its positive form in parentheses, so -12.5 becomes '('
            // plus the text for 12.50 plus ')'.
            return isPositive ? formattedAmountPositiveStr : "(" + formattedAmountPositiveStr + ")";
            
        }
		else 
		{
		    // Virtual amounts are truncated to an int. The second argument is true only above 1: 1
		    // gives false, 2 gives true, and 2.9 passes 2 and true.
		    return _vcFormatter.format(currencyCode, 
		    						   new Object[] {moneyAmount.getDecimalAmount().intValue(), 
		    			                             moneyAmount.getDecimalAmount().intValue() > 1});
		}
    }

    public synchronized String getCurrencySymbol(MoneyAmount moneyAmount)
    {
        return _symbolFormatter.format(moneyAmount.getCurrencyCode());
    }
    
    /**
     * Reads the amount and currency code from the given datatree and formats them.
     * Delegates to {@link #format(MoneyAmount)}
     */
    public String format(DataTree dt, String currencyCodeName, String amountName)
    {
        return format(new MoneyAmount(dt.getDouble(amountName), dt.getString(currencyCodeName)));
    }

    /**
     * Delegates to {@link #format(MoneyAmount)}
     */
    public String format(DataTree dt, String currencyCodeName, BigDecimal amount)
    {
        return format(new MoneyAmount(amount, dt.getString(currencyCodeName)));
    }

    /**
     * Delegates to {@link #format(MoneyAmount)}
     */
    public String format(DataTree dt, String currencyCodeName, double amount)
    {
        return format(new MoneyAmount(amount, dt.getString(currencyCodeName)));
    }
    
    /**
     * Delegates to {@link #format(MoneyAmount)}
     */
    public String format(String amountName, String currencyCode)
    {
        return format(MoneyAmount.create(amountName, currencyCode));
    }

    /**
     * Delegates to {@link #format(MoneyAmount)}
     */
    public String format(DataTree dt)
    {
        return format(MoneyAmount.fromDataTree(dt));
    }

    /* (non-Javadoc)
     * @see org.lorleto.util.formatters.Formatter#format(java.lang.Object)
     */
    public String format(Object obj)
    {
        if (obj instanceof MoneyAmount)
        {
            return format((MoneyAmount) obj);
        }
        else
        {
            throw new IllegalArgumentException("Expected MoneyAmount instance, got " + (obj != null ? obj.getClass().getName() : "null"));
        }
    }

    /**
     * Format a money amount from a map holding "amount" and "currency" entries
     */
    public String format(Map<String, Object> map)
    {
        if (map != null)
        {
            // Both entries must be Strings or a ClassCastException follows. A null map or a
            // missing entry returns null.
            String amount = (String) map.get("amount");
            String currency = (String) map.get("currency");

            if (amount != null && currency != null)
            {
                return format(amount, currency);
            }
        }
        return null;
    }
}
