/*
 * Turns rich-text spans into plain-text layout: it inserts line breaks and indented "* " or "N. "
 * bullets into the builder, and postFormat then XML-decodes the whole string. State is kept across
 * calls. A stack holds the open bullet and numbered groups, a parallel stack holds each group's
 * last item number, and the last recorded line break is remembered. Spans must therefore arrive in
 * text order, each enclosing span before the spans inside it, as RTGeneratorImpl supplies them.
 * Each call returns how many characters it inserted before and after the span, so the caller can
 * shift later indices. All other span types insert nothing.
 */
package com.linkedin.util.richtext;

import java.util.Stack;

import org.lorleto.util.XMLUtils;

public class PoorTextFormatterImpl implements RTFormatter
{
    private RTData _lastLineBreak;
    private Stack<RTData> _bulletGroupStack = new Stack<RTData>();
    private Stack<Integer> _lastBulletNumberStack = new Stack<Integer>();
    
    @Override
    public RTFormatterResult format(StringBuilder sb, RTData rtData, int startIdxAdjust, int endIdxAdjust)
    {
        String start = "";
        String end = "";
        
        switch(rtData.getType())
        {
            case BULLET_GROUP:
            case NUMBERED_GROUP:
                // Drops the innermost group if this data ends past it, since that group no longer
                // encloses it. This repeats for each enclosing group that has also ended.
                adjustBulletGroupStack(rtData);
                _bulletGroupStack.push(rtData);
                _lastBulletNumberStack.push(0);
                // A group starts on a new line unless it is at index 0, or the character before it
                // in the builder is already a newline, or a recorded line break starts at the same
                // index.
                if (!hasLineBreakAt(sb, rtData.getStartIndex(), startIdxAdjust))
                {
                    start = "\n";
                }
                // The end offset includes start.length() because the leading break was inserted
                // earlier in this same call and shifts the span's end.
                if (shouldAppendLineBreakToBulletGroup(sb, rtData, endIdxAdjust + start.length()))
                {
                    end = "\n";
                }
                break;
            case LIST_ITEM:
                adjustBulletGroupStack(rtData);
                if (!hasLineBreakAt(sb, rtData.getStartIndex(), startIdxAdjust))
                {
                    start = "\n";
                }
                // In a numbered group the items read "1. ", "2. " and so on; in any other context
                // they read "* ".
                if (isLastBulletGroupNumbered())
                {
                    start += generateIndentedBullet(getNextBulletNumber() + ". ");
                }
                else
                {
                    start += generateIndentedBullet("* ");
                }
                if (shouldAppendLineBreakToListItem(rtData))
                {
                    end = "\n";
                }
                break;
            case LINE_BREAK:
                // Inside the innermost open group no break is added, because list items already
                // get their own.
                if (!isInBulletGroup(rtData))
                {
                    start = "\n";
                    // Recorded so that a group or item starting at this same index does not add a
                    // second break.
                    _lastLineBreak = rtData;
                }
                break;
            default:
                return RTFormatterResult.EMPTY;
        }
        
        if (start.length() > 0)
        {
            sb.insert(rtData.getStartIndex() + startIdxAdjust, start);
        }
        if (end.length() > 0)
        {
            // The end position is shifted by the start text just inserted; for example, a span
            // ending at 10 with adjust 2 and a one-character start gets its end text at 13.
            sb.insert(rtData.getEndIndex() + endIdxAdjust + start.length(), end);
        }
        
        return new RTFormatterResult(start.length(), end.length());
    }
    
    @Override
    public String postFormat(String str)
    {
        str = XMLUtils.xmlDecodeSafely(str);        
        
        return str; 
    }
    
    /**
     * Replaces the top counter with its successor and returns it, so the items of one group count
     * 1, 2, 3 while a nested group keeps its own counter.
     */
    private int getNextBulletNumber()
    {
        int nextBulletNumber = 1;
        if (_lastBulletNumberStack.size() > 0)
        {
            nextBulletNumber = _lastBulletNumberStack.pop();
            nextBulletNumber++;
        }
        _lastBulletNumberStack.push(nextBulletNumber);
        return nextBulletNumber;
    }
    
    private boolean isInBulletGroup(RTData rtData)
    {
        if (_bulletGroupStack.isEmpty())
        {
            return false;
        }
        RTData lastBulletGroup = _bulletGroupStack.peek();
        return rtData.getStartIndex() >= lastBulletGroup.getStartIndex() && rtData.getEndIndex() <= lastBulletGroup.getEndIndex();
    }
    
    /**
     * A nested item gets a trailing break only if it ends before its innermost group ends; an item
     * that ends with the group gets none. At top level an item always gets one.
     */
    private boolean shouldAppendLineBreakToListItem(RTData rtData)
    {
        if (_bulletGroupStack.size() > 1)
        {
            RTData parentBulletGroup = _bulletGroupStack.peek();
            return rtData.getEndIndex() < parentBulletGroup.getEndIndex();
        }
        return true;
    }
    
    /**
     * This runs after the group was pushed, so a size of one means the group is outermost; it also
     * needs text after the group's shifted end.
     */
    private boolean shouldAppendLineBreakToBulletGroup(StringBuilder sb, RTData rtData, int adjustIdx)
    {
        return _bulletGroupStack.size() <= 1 && rtData.getEndIndex() + adjustIdx < sb.length();
    }
    
    /**
     * Both stacks are popped together so that they always have the same depth.
     */
    private void adjustBulletGroupStack(RTData rtData)
    {
        while (!_bulletGroupStack.isEmpty())
        {
            RTData lastBulletGroup = _bulletGroupStack.peek();
            if (rtData.getEndIndex() > lastBulletGroup.getEndIndex())
            {
                _bulletGroupStack.pop();
                _lastBulletNumberStack.pop();
            }
            else
            {
                break;
            }
        }
    }
    
    /**
     * Four spaces per nesting level, at least one level, minus the last space. For example, depth
     * 2 gives seven spaces followed by the bullet.
     */
    private String generateIndentedBullet(String bullet)
    {
        int indentLevel = _bulletGroupStack.size();
        if (indentLevel == 0)
        {
            indentLevel = 1;
        }
        StringBuilder sb = new StringBuilder();
        for (int indent = 0; indent < indentLevel; indent++)
        {
            sb.append("    ");
        }
        sb.deleteCharAt(sb.length() - 1); // delete last char without invoking setLength()
        sb.append(bullet);
        
        return sb.toString();
    }
    
    private boolean isLastBulletGroupNumbered()
    {
        return !_bulletGroupStack.isEmpty() && _bulletGroupStack.peek().getType() == RTData.Type.NUMBERED_GROUP;
    }
    
    private boolean hasLineBreakAt(StringBuilder sb, int index, int indexAdjust)
    {
        // The character checked is the one just before the span in the builder, which is index
        // plus indexAdjust minus one.
        return index == 0 || _lastLineBreak != null && _lastLineBreak.getStartIndex() == index || sb.charAt(index + indexAdjust - 1) == '\n' || sb.charAt(index + indexAdjust - 1) == '\r';
    }
}
