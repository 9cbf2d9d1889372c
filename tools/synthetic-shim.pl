#!/usr/bin/perl
# Writes the view accessors that `import kotlinx.android.synthetic.main.<layout>.*` (and `.view.*`) expect,
# from the layouts in the given res dir: each element with android:id="@+id/x" becomes a typed extension
# property on Activity, androidx Fragment, Dialog (package kotlinx.android.synthetic.main.<layout>) and
# View (package ....<layout>.view). As kotlinx synthetic's, an accessor is null-tolerant: it answers null when
# the view (or a fragment's view) is not there, and only a use without `?.` fails.
# Usage: synthetic-shim.pl <res dir> <app package> <output dir>
use strict; use warnings;
my ($res, $pkg, $out) = @ARGV;
my %views = map { $_ => 1 } qw(View ViewGroup ViewStub SurfaceView TextureView);
my %generic = ('com.youth.banner.Banner' => '<*, *>', 'com.zhpan.bannerview.BannerViewPager' => '<*>');  # view classes with type parameters: star-projected
system("rm", "-rf", "$out/kotlinx");
system('mkdir', '-p', "$out/kotlinx/android/synthetic") == 0 or die;
open my $h, '>', "$out/kotlinx/android/synthetic/PlatformView.kt" or die $!;
print $h "\@file:Suppress(\"UNCHECKED_CAST\")\npackage kotlinx.android.synthetic\n\n"
  . "/** The view as the accessor's type, unchecked: null when it is not there. */\n"
  . "fun <T> platformView(view: android.view.View?): T = view as T\n";
close $h;
for my $file (glob("$res/layout*/*.xml")) {
    (my $layout = $file) =~ s{.*/([^/]+)\.xml$}{$1};
    open my $fh, '<', $file or die $!; local $/; my $xml = <$fh>; close $fh;
    my (%ids, @order);
    while ($xml =~ /<([\w.]+)((?:[^>"]|"[^"]*")*)>/g) {
        my ($tag, $attrs) = ($1, $2);
        next unless $attrs =~ /android:id="\@\+?id\/(\w+)"/;
        my $id = $1; next if $ids{$id};
        my $type = $tag =~ /\./ ? $tag : $tag eq 'view' ? 'android.view.View' : $tag eq 'include' || $tag eq 'merge' || $tag eq 'fragment' ? 'android.view.View'
                 : $views{$tag} ? "android.view.$tag" : $tag eq 'WebView' ? 'android.webkit.WebView' : "android.widget.$tag";
        $type .= $generic{$tag} // '';
        $ids{$id} = $type; push @order, $id;
    }
    next unless @order;
    my $dir = "$out/kotlinx/android/synthetic/main/$layout";
    system('mkdir', '-p', "$dir/view") == 0 or die;
    open my $a, '>', "$dir/Accessors.kt" or die $!;
    print $a "package kotlinx.android.synthetic.main.$layout\n\nimport $pkg.R\nimport kotlinx.android.synthetic.platformView\n\n";
    for my $id (@order) {
        my $t = $ids{$id};
        print $a "val android.app.Activity.$id: $t get() = platformView(findViewById<android.view.View>(R.id.$id))\n";
        print $a "val androidx.fragment.app.Fragment.$id: $t get() = platformView(view?.findViewById<android.view.View>(R.id.$id))\n";
        print $a "val android.app.Dialog.$id: $t get() = platformView(findViewById<android.view.View>(R.id.$id))\n";
    }
    close $a;
    open my $v, '>', "$dir/view/Accessors.kt" or die $!;
    print $v "package kotlinx.android.synthetic.main.$layout.view\n\nimport $pkg.R\nimport kotlinx.android.synthetic.platformView\n\n";
    print $v "val android.view.View.$_: $ids{$_} get() = platformView(findViewById<android.view.View>(R.id.$_))\n" for @order;
    close $v;
}
