package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Row of content_category_group_to_city. ContentCategoryGroupToCityDAO reads and writes no columns
 * yet.
 */
public class ContentCategoryGroupToCity extends BeanBase {
}
