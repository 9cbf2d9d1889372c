// Stands in for androidx.databinding.DataBindingComponent, the interface the data-binding compiler
// generates into each app (no registry serves it). The app's binding adapters are all static, so
// the generated interface has no getters.
package androidx.databinding;

public interface DataBindingComponent {
}
