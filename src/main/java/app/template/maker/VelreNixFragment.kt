/*
 * Container fragment that places a template edit panel and an effect panel as child fragments in
 * its editPanel and effectPanel containers. It creates them on a fresh start and looks them up by
 * tag after recreation.
 */
package app.template.maker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.template.edit.TemplateEditFragment
import com.dralavo.velrenix.R
import com.dralavo.velrenix.ui.effectpanel.TmEffectMainFragment

class VelreNixFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(): VelreNixFragment {
            return VelreNixFragment()
        }
    }

    /**
     * lateinit: reading these before onViewCreated has run throws.
     */
    private lateinit var editMainFragment: TemplateEditFragment
    private lateinit var effectMainFragment: TmEffectMainFragment

    private fun initChildFragments(savedInstanceState: Bundle?) {
        // On a fresh start both children are added and shown. After recreation the fragment
        // manager has already restored them, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            editMainFragment = TemplateEditFragment.newInstance()
            effectMainFragment = TmEffectMainFragment.newInstance()

            childFragmentManager.beginTransaction()
                .add(R.id.editPanel, editMainFragment, "tm_edit_fragment_tag")
                .add(R.id.effectPanel, effectMainFragment, "tm_effect_fragment_tag")
                .show(editMainFragment)
                .show(effectMainFragment)
                .commit()
        } else {
            // The as casts throw if a tag lookup returns null or another type. These tags must
            // match the ones used in the add calls above.
            editMainFragment = childFragmentManager.findFragmentByTag("tm_edit_fragment_tag") as TemplateEditFragment
            effectMainFragment = childFragmentManager.findFragmentByTag("tm_effect_fragment_tag") as TmEffectMainFragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_template_maker, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Children are set up here, after inflation, because their container views editPanel and
        // effectPanel belong to this fragment's layout.
        initChildFragments(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
