// The canvas: the colour layer, the lighting layer over it (white light or black shadow, by its
// alpha) and the outline on top, dark pixels opaque and white ones transparent, as the export.
#ifdef GL_ES
precision mediump float;
#endif
varying vec4 v_color;
varying vec2 v_texCoords;
uniform sampler2D u_texture;
uniform sampler2D u_mask;
uniform sampler2D u_mask2;

void main() {
    vec4 color = texture2D(u_texture, v_texCoords);
    vec4 light = texture2D(u_mask, v_texCoords);
    vec3 outline = texture2D(u_mask2, v_texCoords).rgb;
    vec3 rgb = mix(color.rgb, light.rgb, light.a);
    float ink = 1.0 - (outline.r + outline.g + outline.b) / 3.0;
    gl_FragColor = vec4(mix(rgb, vec3(0.0), ink), 1.0) * v_color;
}
