/*
 * Widget samples: text "param-<index>", the number 2010 for every number argument, and a decorated
 * "/sample" link.
 */
package com.linkedin.util.i18n.tracking;

class WidgetArgumentGenerator extends AbstractArgumentGenerator
{
    @Override
    protected Object getObject(String index)
    {
        return "param-" + index;
    }

    @Override
    protected Object getNumber(String index)
    {
        return 2010;
    }

    @Override
    protected Object getLink(String index)
    {
        return WidgetFormatter.decorateLink("/sample");
    }
}
