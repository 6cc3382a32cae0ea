package chart;

import androidx.lifecycle.ViewModel;

/**
 * The graph screen's view model; the screen keeps its state in its own fields.
 */
public class GraphViewModel extends ViewModel {
}
