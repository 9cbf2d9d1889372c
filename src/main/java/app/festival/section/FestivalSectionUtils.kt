/*
 * Turns FeastInfo lists into FestivalSection rows for a list grouped by month. Each item becomes a
 * non-header section keyed by its yearMonth. The builders group sections by that key, add header
 * sections, and sort everything by the item's date. A header wraps the same FeastInfo as one item
 * in its group, so it shares that item's date, and this is what places it correctly. extractItems
 * reverses the process by dropping headers.
 */
package app.festival.section

import app.feast.FeastInfo
import com.ai.bfly.calendar.custom.bean.FestivalSection

object FestivalSectionUtils {

    /**
     * 将 FeastInfo 转换为非头部的 FestivalSection
     *
     * @param item 数据
     */
    fun toSection(item: FeastInfo): FestivalSection {
        val section = FestivalSection(item)
        section.header = item.yearMonth
        section.isHeader = false
        return section
    }

    fun toSections(items: List<FeastInfo>): List<FestivalSection> {
        val list = ArrayList<FestivalSection>()
        for (item in items) {
            list.add(toSection(item))
        }
        return list
    }

    fun toHeaderSection(item: FeastInfo): FestivalSection {
        val section = FestivalSection(item)
        section.isHeader = true
        section.header = item.yearMonth
        return section
    }

    /**
     * 获取所有数据，过滤掉头部
     */
    fun extractItems(list: List<FestivalSection>?): List<FeastInfo>? {
        val items = ArrayList<FeastInfo>()
        if (null != list) {
            for (section in list) {
                val item = section.t
                // Headers also wrap a FeastInfo, so the isHeader check, not the null check, is
                // what removes them.
                if (item != null && !section.isHeader) {
                    items.add(item)
                }
            }
        }
        // Returns an empty list, not null, even when the input is null.
        return items
    }

    fun buildSectionsWithHeaders(list: List<FeastInfo>?): List<FestivalSection>? {
        val sections = ArrayList<FestivalSection>()
        if (null != list) {
            val items = toSections(list)

            // 按照YearMonth分组
            val groupByYearMonth = linkedMapOf<String, ArrayList<FestivalSection>>()
            // linkedMapOf keeps groups in first-seen order, but the final sort decides the output
            // order.
            for (section in items) {
                val yearMonth = section.header
                var sectionGroup = groupByYearMonth[yearMonth]
                if (null == sectionGroup) {
                    sectionGroup = ArrayList()
                    groupByYearMonth[yearMonth] = sectionGroup
                }
                sectionGroup.add(section)
            }

            // 补充分组头部
            for (sectionGroup in groupByYearMonth.values) {
                // toSection always sets isHeader to false, so every group built here gets a
                // header.
                val hasHeader = hasHeader(sectionGroup)
                if (!hasHeader) {
                    // The header copies the group's earliest-dated item, with a missing date
                    // counted as 0.
                    val headerModel = sectionGroup.minByOrNull { it.t?.date ?: 0L } ?: sectionGroup[0]
                    val item = headerModel.t
                    val headerSection = toHeaderSection(item)
                    sections.add(headerSection)
                }
                sections.addAll(sectionGroup)
            }
        }

        // 排序
        if (sections.size > 1) {
            // Headers land in place because the stable sort keeps a header, added before its
            // group, ahead of the item with the same date; for example, items dated 5 and 2 become
            // header(2), item(2), item(5).
            sections.sortWith(Comparator { o1, o2 ->
                val time1: Long = o1?.t?.date ?: 0
                val time2: Long = o2?.t?.date ?: 0
                time1.compareTo(time2)
            })
        }
        return sections
    }

    /**
     * Returns false for null input or when no section is a header.
     */
    fun hasHeader(festivalList: List<FestivalSection>?): Boolean {
        return if (null != festivalList) {
            for (section in festivalList) {
                if (section.isHeader) {
                    return true
                }
            }
            false
        } else {
            false
        }
    }

    /**
     * Takes existing sections rather than items. A group of exactly one non-header section gets a
     * header, a group that is only a lone header is dropped, and groups of two or more pass
     * through as they are, whether or not they contain a header.
     */
    fun buildSortedSections(festivalList: List<FestivalSection>): List<FestivalSection> {
        val groupByYearMonth = linkedMapOf<String, ArrayList<FestivalSection>>()
        for (section in festivalList) {
            val yearMonth = section.header
            var sectionGroup = groupByYearMonth[yearMonth]
            if (null == sectionGroup) {
                sectionGroup = ArrayList()
                groupByYearMonth[yearMonth] = sectionGroup
            }
            sectionGroup.add(section)
        }

        val sections = ArrayList<FestivalSection>()
        for (sectionGroup in groupByYearMonth.values) {
            if (sectionGroup.size == 1) {
                val festivalSection = sectionGroup[0]
                if (!festivalSection.isHeader) {
                    // 为这个月份补充头部
                    val item = festivalSection.t
                    // The header copies the lone item's date, and since it is added first the
                    // stable sort keeps it ahead of that item.
                    val headerSection = toHeaderSection(item)
                    sections.add(headerSection)
                    sections.addAll(sectionGroup)
                }
            } else if (sectionGroup.size > 1) {
                sections.addAll(sectionGroup)
            }
        }

        if (sections.size > 1) {
            // Sorts by item date only, with a missing item or date treated as 0.
            sections.sortWith(Comparator { o1, o2 ->
                val date1: Long = o1.t?.date ?: 0
                val date2: Long = o2.t?.date ?: 0
                date1.compareTo(date2)
            })
        }
        return sections
    }
}
