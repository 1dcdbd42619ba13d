package com.obmenix.isxc.widgetutils.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obmenix.isxc.widgetutils.readers.ColumnCategoryReader;
import com.obmenix.isxc.widgetutils.views.columns.IColumnCategory;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * Columns, sorting and the column chooser.
 */
public class ColumnsTest {

	public static class Network implements IColumnCategory {
		public String getId() { return "network"; }
		public String getViewId() { return "test.view"; }
		public String getDisplayName() { return "Network"; }
		public String getSortOrder() { return "3"; }
	}

	public static class Status extends Network {
		public String getId() { return "status"; }
		public String getDisplayName() { return "Status"; }
		public String getSortOrder() { return "20"; }
	}

	@Test
	public void readerListsContributedCategoriesBySortOrderAndSkipsUnloadable() {
		List<String> ids = ColumnCategoryReader.getContributedColumnCategories().stream()
				.map(IColumnCategory::getId).collect(Collectors.toList());
		assertEquals(List.of("network", "status"), ids);
	}
}
