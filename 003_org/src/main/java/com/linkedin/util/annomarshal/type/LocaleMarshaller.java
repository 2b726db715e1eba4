/*
 * Serializes a Locale as its language, country and variant strings, each passed to the parent
 * marshaller without a type marker, and rebuilds it by reading three strings back in that same
 * order. The stream holds no field names, so both sides must keep the order.
 */
package com.linkedin.util.annomarshal.type;

import com.linkedin.util.annomarshal.core.DataStreamMarshaller;
import com.linkedin.util.annomarshal.core.MarshalException;
import com.linkedin.util.annomarshal.core.ObjectDataStreamMarshaller;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Locale;

public class LocaleMarshaller implements DataStreamMarshaller<Locale>
{
  @Override
  public void marshal(ObjectDataStreamMarshaller parentMarshaller, Locale locale, DataOutput dataOutput)
      throws MarshalException
  {
    parentMarshaller.marshal(locale.getLanguage(), dataOutput);
    parentMarshaller.marshal(locale.getCountry(), dataOutput);
    parentMarshaller.marshal(locale.getVariant(), dataOutput);
  }

  @Override
  public Locale unmarshal(ObjectDataStreamMarshaller parentMarshaller, DataInput dataInput)
      throws MarshalException
  {
    String language = (String) parentMarshaller.unmarshal(dataInput, String.class);
    String country = (String) parentMarshaller.unmarshal(dataInput, String.class);
    String variant = (String) parentMarshaller.unmarshal(dataInput, String.class);

    // A null part is turned into an empty string first, because the Locale constructor rejects
    // null arguments.
    return new Locale(toSafeString(language), toSafeString(country), toSafeString(variant));
  }

  private String toSafeString(String str)
  {
    return (str == null ? "" : str);
  }
}
