package com.linkedin.util.money;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.lorleto.util.datatree.DataTree;
import org.lorleto.util.datatree.MutableDataTree;

/**
 * Amount in a currency, kept as a BigDecimal with a double copy. Virtual currencies have a null
 * Currency and only a code.
 */
public class MoneyAmount implements Comparable<MoneyAmount>, Serializable
{
  private static final long serialVersionUID = 1174528359999884606L;

  // PLEASE ALWAYS PREFIX VIRTUAL CURRENCY WITH THE FOLLOWING TO INDICATE THIS IS A VIRTUAL CURRENCY
  public static final String VIRTUAL_CURRENCY_PREFIX = "V$";
  /**
   * Keyed by the currency string exactly as passed, so "usd" and "USD" get separate entries.
   */
  public static final ConcurrentHashMap<String, MoneyAmount> ZERO_AMT_MAP = new ConcurrentHashMap<String, MoneyAmount>();

  /**
   * 
   * @return true if string begins with the VIRTUAL_CURRENCY_PREFIX
   */
  public static boolean isVirtual(String currency)
  {
    // The check is case-insensitive, so "v$gold" counts as virtual. A null currency throws
    // NullPointerException.
    return currency.toUpperCase().startsWith(VIRTUAL_CURRENCY_PREFIX);
  }

  /**
   * Amounts in these currencies are rounded to whole units. The match is exact, so a lowercase
   * "jpy" is not rounded.
   */
  private static final String[] noDecimalCurrencies = { "JPY", "INR" };
  public static final List<String> NO_DECIMAL_CURRENCIES = Arrays
      .asList(noDecimalCurrencies);

  private final Currency _currency;
  private final String _currencyCode;
  private final double _amount;
  private final BigDecimal _decimalAmount;

  /**
   * Creates a MoneyAmount object from the provided string representations of the amount and the currency code.
   *
   * @param amountStr The string representation of the amount (i.e. "100" or "3.45").
   * @param currencyStr The string representation of the currency code (i.e. "USD" or "JPY").
   * @return A MoneyAmount object with the provided amount and currency code.  null if amountStr is null.
   * @throws NumberFormatException If amountStr cannot be parsed as a floating point number.
   * @throws IllegalArgumentException If currencyStr is null or not an ISO 4217 code.
   */
  public static MoneyAmount create(String amountStr, String currencyStr)
      throws NumberFormatException, IllegalArgumentException
  {
    if (amountStr == null)
    {
      return null;
    }
    // new BigDecimal keeps the string's digits and scale, so "3.450" stays scale 3.
    return create(new BigDecimal(amountStr), currencyStr);
  }

  /**
   * Creates a MoneyAmount object from the provided double value amount and the currency code.
   *
   * @param amount The amount value represented in double (i.e. "100" or "3.45").
   * @param currencyStr The string representation of the currency code (i.e. "USD" or "JPY").
   * @return A MoneyAmount object with the provided amount and currency code.
   * @throws IllegalArgumentException If currencyStr is null or not an ISO 4217 code.
   */
  public static MoneyAmount create(double amount, String currencyStr)
      throws IllegalArgumentException
  {
    if (currencyStr == null)
    {
      throw new IllegalArgumentException("currency cannot be null");
    }
    // This goes through BigDecimal.valueOf(double), which uses Double.toString, so 0.1 becomes
    // exactly 0.1 rather than its binary expansion.
    return new MoneyAmount(amount, currencyStr);
  }

  /**
   * Creates a MoneyAmount object from the provided BigDecimal value amount and the currency code.
   *
   * @param amount The amount value represented in BigDecimal (i.e. "100" or "3.45").
   * @param currencyStr The string representation of the currency code (i.e. "USD" or "JPY").
   * @return A MoneyAmount object with the provided amount and currency code.
   * @throws IllegalArgumentException If currencyStr is null or not an ISO 4217 code.
   */
  public static MoneyAmount create(BigDecimal amount, String currencyStr)
      throws IllegalArgumentException
  {
    if (currencyStr == null)
    {
      throw new IllegalArgumentException("currency cannot be null");
    }
    return new MoneyAmount(amount, currencyStr);
  }

  /**
   * This constructor assumes the JVM double value rounding is consistent. It is less accurate
   * than the BigDecimal based constructor, and the amount is not normalized.
   * 
   * @throws IllegalArgumentException If currency is null.
   */
  public MoneyAmount(double amount, Currency currency)
      throws IllegalArgumentException
  {
    // No normalization happens here, so 1.5 JPY stays 1.5, where the other constructors round it
    // to 2.
    _decimalAmount = BigDecimal.valueOf(amount);
    _amount = amount;
    if (currency == null)
    {
      throw new IllegalArgumentException("null currency is not allowed");
    }
    _currency = currency;
    _currencyCode = currency.getCurrencyCode();
  }

  /**
   * Use this constructor when possible
   * 
   * @throws IllegalArgumentException If currency is null.
   */
  public MoneyAmount(BigDecimal amount, Currency currency)
      throws IllegalArgumentException
  {
    if (currency == null)
    {
      throw new IllegalArgumentException("null currency is not allowed");
    }
    // normalizeAmount runs before any field is set, so it must not read instance state.
    _decimalAmount = normalizeAmount(amount, currency.getCurrencyCode());
    _amount = _decimalAmount.doubleValue();
    _currency = currency;
    _currencyCode = currency.getCurrencyCode();
  }

  public MoneyAmount(double amount, String currencyCode)
  {
    this(BigDecimal.valueOf(amount), currencyCode);
  }

  public MoneyAmount(BigDecimal amount, String currencyCode)
  {
    if (currencyCode == null)
    {
      throw new IllegalArgumentException("null currency is not allowed");
    }
    amount = normalizeAmount(amount, currencyCode);
    _amount = amount.doubleValue();
    _decimalAmount = amount;
    // Virtual codes must be tested first, because Currency.getInstance throws
    // IllegalArgumentException for "V$…" codes.
    if (isVirtual(currencyCode))
    {
      _currency = null;
      // Virtual codes are stored uppercase, so equality and ordering ignore their case.
      _currencyCode = currencyCode.toUpperCase();
    }
    else
    {
      _currency = Currency.getInstance(currencyCode);
      _currencyCode = _currency.getCurrencyCode();
    }
  }

  public Currency getCurrency()
  {
    return _currency;
  }

  public String getCurrencyCode()
  {
    return _currency != null ? _currency.getCurrencyCode() : _currencyCode;
  }

  /**
   * 
   * @return true if this amount is denominated in virtual currency
   */
  public boolean isVirtual()
  {
    return _currency == null;
  }

  public boolean getIsNegative()
  {
    return getDecimalAmount().compareTo(BigDecimal.ZERO) < 0;
  }

  public double getAmount()
  {
    return _amount;
  }

  public BigDecimal getDecimalAmount()
  {
    return _decimalAmount;
  }

  public boolean getHasDecimalAmount()
  {
    // Every constructor leaves _decimalAmount non-null, so this is true for any constructed
    // instance.
    return _decimalAmount != null;
  }

  /*
   * Amounts are compared with BigDecimal.compareTo, so 0.3 USD and 0.30 USD are equal.
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (!(o instanceof MoneyAmount))
      return false;

    MoneyAmount moneyAmount = (MoneyAmount) o;

    // The double field is ignored, and scale does not matter here.
    return (getDecimalAmount().compareTo(moneyAmount.getDecimalAmount()) == 0)
        && getCurrencyCode().equals(moneyAmount.getCurrencyCode());
  }

  @Override
  public int hashCode()
  {
    int result = getCurrencyCode().hashCode();
    // scale-independent, to stay consistent with equals
    result = 29 * result + getDecimalAmount().stripTrailingZeros().toString().hashCode();
    return result;
  }

  /**
   * Compares this MoneyAmount with another MoneyAmount, first by currency code, then by amount.
   *
   * @param moneyAmount The MoneyAmount to be compared with.
   * @return A negative integer if this MoneyAmount is less than moneyAmount, 0 if they are equal and a positive
   *         integer if this MoneyAmount is greater than moneyAmount
   *
   * @throws NullPointerException If moneyAmount is null.
   */
  @Override
  public int compareTo(MoneyAmount moneyAmount)
  {
    // Currency code dominates, so any "EUR" amount orders before any "USD" amount regardless of
    // value.
    final int currencyComparison =
        getCurrencyCode().compareTo(moneyAmount.getCurrencyCode());
    if (currencyComparison == 0)
    {
      return getDecimalAmount().compareTo(moneyAmount.getDecimalAmount());
    }
    else
    {
      return currencyComparison;
    }
  }

  /**
   * Returns a string representation of this MoneyAmount, e.g. "1000 USD"
   *
   * @return A string representation of this MoneyAmount.
   */
  @Override
  public String toString()
  {
    return getDecimalAmount().toPlainString() + " " + getCurrencyCode();
  }

  public MoneyAmount negate()
  {
    // Going through the String constructor re-normalizes the result and keeps virtual status.
    return new MoneyAmount(getDecimalAmount().negate(), getCurrencyCode());
  }

  public MoneyAmount abs()
  {
    return new MoneyAmount(getDecimalAmount().abs(), getCurrencyCode());
  }

  public MoneyAmount add(MoneyAmount moneyAmount)
  {
    if (moneyAmount == null)
    {
      throw new IllegalArgumentException(
          "parameter moneyAmount cannot be null");
    }

    if (!this.getCurrencyCode().equals(moneyAmount.getCurrencyCode()))
    {
      throw new IllegalArgumentException("Only money amount with the same "
          + "currency can be added");
    }

    // The sum is re-normalized, so 0.4 + 0.4 JPY becomes 1.
    return create(getDecimalAmount().add(moneyAmount.getDecimalAmount()),
        getCurrencyCode());
  }

  public MoneyAmount subtract(MoneyAmount moneyAmount)
  {
    // A null argument fails in negate() with NullPointerException, not the
    // IllegalArgumentException add gives.
    return add(moneyAmount.negate());
  }

  public static MoneyAmount min(MoneyAmount val1, MoneyAmount val2)
  {
    // On a tie, val1 is returned. Null arguments throw NullPointerException.
    return (val1.compareTo(val2) <= 0) ? val1 : val2;
  }

  public static MoneyAmount max(MoneyAmount val1, MoneyAmount val2)
  {
    return (val1.compareTo(val2) >= 0) ? val1 : val2;
  }

  /**
   * @deprecated This will get the 0 amount based on USD currency. If want 0 amount for other currencies, refer to
   * {@link #getZeroAmount(String)}
   */
  @Deprecated
  public static MoneyAmount getZeroAmount()
  {
    return ZERO_AMOUNT;
  }

  public MutableDataTree toDataTree(MutableDataTree dt)
  {
    // Only the double is written, so BigDecimal scale is lost. fromDataTree rebuilds through
    // valueOf(double).
    dt.setValue("amount", getAmount());
    dt.setValue("amountCurrencyCode", getCurrencyCode());
    return dt;
  }

  /**
   * Convert a data tree to a MoneyAmount object.
   * 
   * @return A MoneyAmount object corresponding to the input data tree.
   */
  public static MoneyAmount fromDataTree(DataTree dt)
  {
    final double amount = dt.getDouble("amount");
    final String currencyStr = dt.getString("amountCurrencyCode");
    return create(amount, currencyStr);
  }

  /**
   * This must stay below NO_DECIMAL_CURRENCIES. Static fields initialize in text order, and
   * create() reads that list through normalizeAmount.
   */
  private static final MoneyAmount ZERO_AMOUNT = MoneyAmount.create(
      BigDecimal.ZERO,
      "USD");

  /**
   * Get a zero amount MoneyAmount based in a given currency
   * 
   * @param currency the currency code for the resultant MoneyAmount
   * @return a zero amount MoneyAmount based in a given currency
   */
  public static MoneyAmount getZeroAmount(String currency)
  {
    // ConcurrentHashMap rejects null keys, so a null currency throws NullPointerException. Get and
    // put are not atomic, so racing callers may receive distinct but equal instances.
    MoneyAmount zeroAmount = ZERO_AMT_MAP.get(currency);

    if (zeroAmount == null)
    {
      zeroAmount = MoneyAmount.create(BigDecimal.ZERO, currency);
      ZERO_AMT_MAP.put(currency, zeroAmount);
    }
    return zeroAmount;
  }

  private BigDecimal normalizeAmount(BigDecimal amount, String currencyCode)
  {
    // HALF_UP rounds away from zero on ties. 1234.5 becomes 1235, 1234.4 becomes 1234, and -0.5
    // becomes -1.
    if (NO_DECIMAL_CURRENCIES.contains(currencyCode))
    {
      return amount.setScale(0, RoundingMode.HALF_UP);
    }
    return amount;
  }
}
