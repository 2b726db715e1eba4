package com.linkedin.util.richtext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lorleto.log.Log;
import org.lorleto.util.Utils;

public class RTGeneratorImpl implements RTGenerator {
    private static String MODULE = RTGeneratorImpl.class.getName();
    private static Log log = Log.getLog(MODULE);

    @Override
    public String format(RTString rtString, RTFormatter formatter) {
        // Null input, or input with no raw text, yields null.
        if (rtString == null || rtString.getRawText() == null) {
            return null;
        }

        // Replaces < and > in the raw text with entities, and shifts the RTData indices to match.
        RTString cleanRtString = sanityClean(rtString);

        if (cleanRtString.getRTDataList() == null || cleanRtString.getRTDataList().size() == 0) {
            return formatter.postFormat(cleanRtString.getRawText());
        }

        StringBuilder sb = new StringBuilder(cleanRtString.getRawText());
        RTDataListHelper rtDataListHelper = new RTDataListHelper(cleanRtString.getRTDataList());

        try {
            format(sb, rtDataListHelper, rtDataListHelper.size(), formatter, 0);
            return formatter.postFormat(sb.toString());
        } catch (Exception ex) {
            log.warn("Error while formatting; continuing...", ex);
            // On failure, returns the partly formatted text without postFormat.
            return sb.toString();
        }
    }

    private RTString sanityClean(RTString rtString) {
        String rawText = rtString.getRawText();

        // early exit if possible
        if (Utils.isEmptyString(rawText)) {
            return rtString;
        } else if (rawText.indexOf('<') == -1 && rawText.indexOf('>') == -1) {
            return rtString;
        }

        StringBuilder sb = new StringBuilder();
        List<RTData> origRTDataList = rtString.getRTDataList();
        // The originals keep their pre-escape indices for comparison with raw-text positions. The
        // copy collects the shifts. For example, in "a<b" a span from 2 to 3 becomes 5 to 6.
        List<RTData> newRTDataList = new ArrayList<RTData>(origRTDataList.size());
        for (RTData origRTData : origRTDataList) {
            newRTDataList.add(origRTData);
        }

        // modifies a copy of the RTData list (newRTDataList)
        for (int i = 0; i < rawText.length(); i++) {
            int replaceLen = 1; // how many chars are being replaced in the raw text by this replacement (to make RTData adjustment later)

            if (rawText.charAt(i) == '<') {
                sb.append("&lt;");
                replaceLen = 4;
            } else if (rawText.charAt(i) == '>') {
                sb.append("&gt;");
                replaceLen = 4;
            } else {
                sb.append(rawText.charAt(i));
            }

            if (replaceLen > 1) { // adjust existing RTData to reflect the text replacement
                adjustRTDataIndices(i, replaceLen, origRTDataList, newRTDataList);
            }
        }

        return new RTString(sb.toString(), newRTDataList);
    }

    private void adjustRTDataIndices(int rawTextReplIdx, int replaceLen, List<RTData> origRTDataList, List<RTData> newRTDataList) {
        for (int j = 0; j < origRTDataList.size(); j++) { // now go through all previously existing RTDatas and adjust them accordingly
            RTData origRTData = origRTDataList.get(j);
            int startIdxAdj = 0;
            int endIdxAdj = 0;

            // Strictly greater, so a span starting at the bracket keeps its start and the entity
            // falls inside it.
            if (origRTData.getStartIndex() > rawTextReplIdx) {
                startIdxAdj = replaceLen - 1;
            }
            if (origRTData.getEndIndex() > rawTextReplIdx) {
                endIdxAdj = replaceLen - 1;
            }

            if (startIdxAdj != 0 || endIdxAdj != 0) {
                RTData newRTData = newRTDataList.get(j);
                // Shifts the already adjusted copy, so shifts from several brackets add up.
                newRTDataList.set(j, new RTData(newRTData, startIdxAdj, endIdxAdj));
            }
        }
    }

    /**
     * Formats data from the current position up to rtDataListEndIndex and returns the total markup
     * length inserted. Nested data also gets the enclosing start markup length added to its
     * adjustment.
     */
    private int format(StringBuilder sb, RTDataListHelper rtDataListHelper, int rtDataListEndIndex, RTFormatter formatter, int indexAdjust) {
        int totalMarkupLen = 0;

        // process all RTData in this RTData list from the current index up to rtDataListEndIndex
        while (rtDataListHelper.getCurrentIndex() < rtDataListEndIndex) {
            RTData rtData = rtDataListHelper.next();
            // Includes all markup inserted earlier at this level.
            int totalIndexAdjust = indexAdjust + totalMarkupLen;
            RTFormatterResult result = formatter.format(sb, rtData, totalIndexAdjust, totalIndexAdjust);
            totalMarkupLen += result.getMarkupTotalLen();

            // process any nested RTDatas and increase totalMarkupLen by the markup len of those
            int rtDataListNestEndIndex = rtDataListHelper.indexOfFirstUnnestedRTData(rtData, rtDataListEndIndex);
            // Recurses only when at least one following item is nested in rtData.
            if (rtDataListNestEndIndex > rtDataListHelper.getCurrentIndex()) {
                totalMarkupLen += format(sb, rtDataListHelper, rtDataListNestEndIndex, formatter, totalIndexAdjust + result.getMarkupStartLen());
            }
        }

        return totalMarkupLen;
    }

    static class RTDataListHelper {
        private List<RTData> _rtDataList;
        private int _curIndex;

        RTDataListHelper(List<RTData> rtDataList) {
            _rtDataList = new ArrayList<RTData>(rtDataList);
            // The list runs from the last span to the first, so reversed it is processed in text
            // order, each span before the spans it holds.
            Collections.reverse(_rtDataList);
            _curIndex = 0;
        }

        RTData next() {
            return _rtDataList.get(_curIndex++);
        }

        int getCurrentIndex() {
            return _curIndex;
        }

        int size() {
            return _rtDataList.size();
        }

        // By starting at next value in list, return the index of the first RTData with a higher end_idx
        int indexOfFirstUnnestedRTData(RTData rtData, int listEndIndex) {
            for (int i = _curIndex; i < listEndIndex; i++) {
                RTData laterRTData = _rtDataList.get(i);
                if (laterRTData.getEndIndex() > rtData.getEndIndex()) {
                    return i;
                }
            }
            // No later item ends past rtData, so everything up to listEndIndex is nested.
            return listEndIndex; // If we don't find any, the list_end_index is our next_list_end_index (base case--no nests)
        }
    }
}
