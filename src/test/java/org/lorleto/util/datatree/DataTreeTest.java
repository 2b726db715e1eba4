/*
 * Checks that MapDataTree and DOMDataTree read back typed values, enum keys and values, serialized
 * dates and child trees, and that absent or unparseable entries raise exceptions unless a default
 * is given.
 */
package org.lorleto.util.datatree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;
import org.lorleto.util.data.MissingDataException;
import org.lorleto.util.datatree.serializers.DataSerializerDate;
import org.lorleto.util.datatree.serializers.DataSerializerException;
import org.lorleto.util.enums.DBValue;
import org.lorleto.util.enums.EnumCodec;

public class DataTreeTest
{
  /**
   * RED carries the DB value "R"; DARK_BLUE has none.
   */
  enum Color { @DBValue("R") RED, DARK_BLUE }

  @Test
  public void mapAndDomTreesReadBack() throws Exception
  {
    Date date = new Date(1234567890123L);
    // EnumCodec.DB is used whenever an enum is stored as a key or a value.
    MapDataTree tree = new MapDataTree(EnumCodec.DB);
    tree.setValue("count", 42);
    // An enum constant is used as a key here.
    tree.setValue(Color.DARK_BLUE, "enum key");
    tree.setValue("color", Color.RED);
    tree.setValue(DataSerializerDate.instance, "when", date);
    tree.createChild("child").setValue("flag", true);

    assertEquals(42, tree.getInt("count"));
    assertEquals("enum key", tree.getString(Color.DARK_BLUE));
    assertEquals(Color.RED, tree.getEnum(Color.class, "color"));
    assertEquals(date, tree.getData(DataSerializerDate.instance, "when"));
    assertEquals(true, tree.getChild("child").getBoolean("flag"));

    // The parsed document's root element is reached as the child "root"; the two item elements are
    // both children under one name, and getChild returns the first, with id 1.
    DataTree dom = DOMDataTree.create("<root><name>x</name><item><id>1</id></item><item><id>2</id></item></root>")
      .getChild("root");
    assertEquals("x", dom.getString("name"));
    assertEquals(2, dom.getChildren("item").size());
    assertEquals(1, dom.getChild("item").getInt("id"));
  }

  @Test
  public void missingOrBadDataIsReported() throws Exception
  {
    MapDataTree tree = new MapDataTree();
    // A plain string that the date serializer cannot parse.
    tree.setValue("when", "not a date");
    try {
      tree.getString("absent");
      fail();
    }
    catch (MissingDataException expected) {
    }
    try {
      tree.getData(DataSerializerDate.instance, "absent");
      fail();
    }
    catch (MissingDataException expected) {
    }
    try {
      tree.getData(DataSerializerDate.instance, "when");
      fail();
    }
    catch (DataSerializerException expected) {
    }
    Date fallback = new Date(0);
    // With a default, the parse failure returns the default instead of throwing.
    assertEquals(fallback, tree.getData(DataSerializerDate.instance, "when", fallback));
    // An absent child gives an empty tree, so the default 7 applies.
    assertEquals(7, tree.getChildOrEmpty("none").getInt("x", 7));
  }
}
